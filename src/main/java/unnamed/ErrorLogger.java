package unnamed;

/**
 * Logs the bridges' error messages (such as an invalid handle), as ErrorReporter does.
 */
public final class ErrorLogger {
    private ErrorLogger() {
    }

    public static void log(String message) {
        ErrorReporter.report(message);
    }

    public static void logError(String message) {
        log(message);
    }
}
