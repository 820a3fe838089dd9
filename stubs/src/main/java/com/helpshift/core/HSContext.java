// Stand-in for the Helpshift support SDK's install state (no registry serves the SDK).
package com.helpshift.core;

public final class HSContext {
    private static volatile boolean installed;

    private HSContext() {
    }

    public static boolean verifyInstall() {
        return installed;
    }

    public static void setInstalled(boolean value) {
        installed = value;
    }
}
