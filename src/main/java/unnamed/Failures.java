package unnamed;

import android.util.Log;

/**
 * Faults of the taptic bridges: both only log, so the caller goes on with its fallback.
 */
public final class Failures {
    private static final String TAG = "ellelin";

    private Failures() {
    }

    public static void invalidArgument(String message) {
        Log.e(TAG, message, new IllegalArgumentException(message));
    }

    public static void unexpected() {
        Log.e(TAG, "Unexpected failure", new IllegalStateException());
    }
}
