// Stand-in for the AppsFlyer SDK v6 (see AppsFlyerLib): its log levels, written to the Android log.
package com.appsflyer;

import android.util.Log;

public final class AFLogger {
    public enum LogLevel {
        NONE,
        ERROR,
        WARNING,
        INFO,
        DEBUG,
        VERBOSE
    }

    private AFLogger() {
    }

    static void log(LogLevel current, LogLevel level, String message) {
        if (current.ordinal() >= level.ordinal()) {
            Log.println(level == LogLevel.ERROR ? Log.ERROR : Log.INFO, "AppsFlyer", message);
        }
    }
}
