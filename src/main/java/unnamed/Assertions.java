package unnamed;

import android.util.Log;

/**
 * fail() only logs, so its caller goes on (DisplayMetricsData.updateFrom returns false after it).
 */
public final class Assertions {
    private static final String TAG = "ellelin";

    private Assertions() {
    }

    public static void fail() {
        Log.e(TAG, "Assertion failed", new IllegalStateException());
    }
}
