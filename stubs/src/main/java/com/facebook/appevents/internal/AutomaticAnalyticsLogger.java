// Stand-in for the Facebook SDK app events (see com.facebook.appevents.AppEventsLogger): the stand-in
// logs no purchase by itself.
package com.facebook.appevents.internal;

public final class AutomaticAnalyticsLogger {
    private AutomaticAnalyticsLogger() {
    }

    public static boolean isImplicitPurchaseLoggingEnabled() {
        return false;
    }
}
