// Stand-in for the Facebook SDK core (a sign-in service; the served SDK calls Facebook's servers
// when initialised): app id, initialisation and logging settings, kept in memory.
package com.facebook;

import android.content.Context;

import java.util.Collections;
import java.util.EnumSet;
import java.util.Set;

public final class FacebookSdk {
    private static volatile boolean initialized;
    private static volatile String applicationId;
    private static volatile Context applicationContext;
    private static volatile boolean debugEnabled;
    private static final Set<LoggingBehavior> loggingBehaviors = Collections.synchronizedSet(EnumSet.noneOf(LoggingBehavior.class));

    private FacebookSdk() {
    }

    public static boolean isInitialized() {
        return initialized;
    }

    public static void setApplicationId(String id) {
        applicationId = id;
    }

    public static String getApplicationId() {
        return applicationId;
    }

    /**
     * Only an id set through setApplicationId counts here. The SDK would first read an id from the
     * manifest's meta-data, so an id given only in the manifest still throws in this stub.
     */
    public static void sdkInitialize(Context context) {
        if (applicationId == null || applicationId.isEmpty()) {
            throw new FacebookException("A valid Facebook app id must be set before initializing the sdk.");
        }
        applicationContext = context.getApplicationContext();
        initialized = true;
    }

    static Context getApplicationContext() {
        if (!initialized) {
            throw new FacebookException("The SDK has not been initialized, make sure to call FacebookSdk.sdkInitialize() first.");
        }
        return applicationContext;
    }

    public static void addLoggingBehavior(LoggingBehavior behavior) {
        loggingBehaviors.add(behavior);
    }

    public static boolean isLoggingBehaviorEnabled(LoggingBehavior behavior) {
        return debugEnabled && loggingBehaviors.contains(behavior);
    }

    public static void setIsDebugEnabled(boolean enabled) {
        debugEnabled = enabled;
    }

    /** Test use: back to a fresh process. */
    public static void reset() {
        initialized = false;
        applicationId = null;
        applicationContext = null;
        debugEnabled = false;
        loggingBehaviors.clear();
        AccessToken.setCurrentAccessToken(null);
        Profile.setCurrentProfile(null);
    }
}
