package com.ellelin.mobile.api.helpshift;

import android.os.Build;

public final class HelpShiftUtils {
    private HelpShiftUtils() {
    }

    /**
     * Helpshift refuses to install below Android 5.0 (UnsupportedOSVersionException).
     */
    public static boolean isSupported() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP;
    }
}
