// Stand-in for Google Play Age Signals (com.google.android.play:age-signals), which no registry
// serves; the game code reaches it under these names.
package unnamed;

/** Failure with an Age Signals error code, e.g. -1 API not available, -2 store not found. */
public class AgeSignalsException extends Exception {
    public static final class ErrorCode {
        public final int code;

        ErrorCode(int code) {
            this.code = code;
        }
    }

    public final ErrorCode error;

    public AgeSignalsException(int code) {
        super("Age Signals error " + code);
        this.error = new ErrorCode(code);
    }
}
