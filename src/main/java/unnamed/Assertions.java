package unnamed;

import android.util.Log;

/**
 * State checks. fail() only logs, so its caller goes on (DisplayMetricsData.updateFrom returns
 * false after it); a failed checkState throws IllegalStateException.
 */
public final class Assertions {
    private static final String TAG = "ellelin";

    private Assertions() {
    }

    public static void fail() {
        Log.e(TAG, "Assertion failed", new IllegalStateException());
    }

    public static void checkState(boolean expression) {
        if (!expression) {
            throw new IllegalStateException();
        }
    }
}
