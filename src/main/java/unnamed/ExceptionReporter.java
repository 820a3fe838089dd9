package unnamed;

/**
 * Reports an exception the bridges caught (mostly failed decodes of native bytes) to the log, as
 * ErrorReporter does.
 */
public final class ExceptionReporter {
    private ExceptionReporter() {
    }

    public static void report(Throwable error) {
        ErrorReporter.report(error);
    }
}
