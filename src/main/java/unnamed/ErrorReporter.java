package unnamed;

import android.util.Log;

/**
 * Reports a fault the bridges met (an invalid handle, a failed decode) to the log.
 */
public final class ErrorReporter {
    private static final String TAG = "ellelin";

    private ErrorReporter() {
    }

    public static void report(String message) {
        Log.e(TAG, message);
    }

    public static void report(Throwable error) {
        Log.e(TAG, String.valueOf(error.getMessage()), error);
    }
}
