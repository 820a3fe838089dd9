package unnamed;

import android.util.Log;

/**
 * Logs the bridges' error messages (such as an invalid handle).
 */
public final class ErrorLogger {
    private static final String TAG = "ellelin";

    private ErrorLogger() {
    }

    public static void log(String message) {
        Log.e(TAG, message);
    }

    public static void logError(String message) {
        log(message);
    }
}
