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
        Log.e(TAG, message);
    }

    public static void logError(Throwable error) {
        Log.e(TAG, String.valueOf(error.getMessage()), error);
    }

    public static void w(String message) {
        Log.w(TAG, message);
    }
}
