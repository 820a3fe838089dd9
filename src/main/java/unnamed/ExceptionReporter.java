package unnamed;

import android.util.Log;

/**
 * Reports an exception the bridges caught (mostly failed decodes of native bytes) to the log.
 */
public final class ExceptionReporter {
    private static final String TAG = "ellelin";

    private ExceptionReporter() {
    }

    public static void report(Throwable error) {
        Log.e(TAG, String.valueOf(error.getMessage()), error);
    }
}
