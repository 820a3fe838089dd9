package unnamed;

import android.util.Log;

/**
 * Handles an exception the bridges caught while decoding native bytes: it is logged.
 */
public final class ExceptionHandler {
    private static final String TAG = "ellelin";

    private ExceptionHandler() {
    }

    public static void handle(Throwable error) {
        Log.e(TAG, String.valueOf(error.getMessage()), error);
    }
}
