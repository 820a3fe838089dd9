package unnamed;

import android.util.Log;

/**
 * Reports a fault the device bridge met (an invalid handle) to the log.
 */
public final class Errors {
    private static final String TAG = "ellelin";

    private Errors() {
    }

    public static void report(String message) {
        Log.e(TAG, message);
    }
}
