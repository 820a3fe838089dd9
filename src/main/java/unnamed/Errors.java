package unnamed;

/**
 * Reports a fault the device bridge met (an invalid handle) to the log, as ErrorReporter does.
 */
public final class Errors {
    private Errors() {
    }

    public static void report(String message) {
        ErrorReporter.report(message);
    }
}
