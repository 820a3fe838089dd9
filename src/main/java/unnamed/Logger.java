package unnamed;

import android.util.Log;

/**
 * Log shortcuts used by the bridges and the keyboard.
 */
public final class Logger {
    private static final String TAG = "ellelin";

    private Logger() {
    }

    public static void error(String message) {
        ErrorReporter.report(message);
    }

    public static void logError(Throwable error) {
        ErrorReporter.report(error);
    }

    public static void w(String message) {
        Log.w(TAG, message);
    }
}
