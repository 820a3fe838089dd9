package unnamed;

/**
 * Handles an exception the bridges caught while decoding native bytes: it is logged, as
 * ErrorReporter does.
 */
public final class ExceptionHandler {
    private ExceptionHandler() {
    }

    public static void handle(Throwable error) {
        ErrorReporter.report(error);
    }
}
