package unnamed;

import android.util.Log;

/**
 * Marks a branch that should never run; it logs and the caller returns its fallback.
 */
public final class Unreachable {
    private static final String TAG = "ellelin";

    private Unreachable() {
    }

    public static void fail() {
        Log.e(TAG, "Unreachable code reached", new IllegalStateException());
    }
}
