// Stand-in for the Localytics SDK (see Localytics): opens a session when an activity resumes and
// closes it when it pauses. The first session of an install is remembered in the app's preferences.
package com.localytics.android;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;

public class LocalyticsActivityLifecycleCallbacks implements Application.ActivityLifecycleCallbacks {
    private static final String PREFERENCES = "localytics";
    private static final String FIRST_SESSION_DONE = "first_session_done";

    private final SharedPreferences preferences;
    private final String appKey;

    public LocalyticsActivityLifecycleCallbacks(Context context, String appKey) {
        this.preferences = context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
        this.appKey = appKey;
    }

    @Override
    public void onActivityResumed(Activity activity) {
        boolean isFirst = !preferences.getBoolean(FIRST_SESSION_DONE + appKey, false);
        preferences.edit().putBoolean(FIRST_SESSION_DONE + appKey, true).apply();
        Localytics.openSession(isFirst);
    }

    @Override
    public void onActivityPaused(Activity activity) {
        Localytics.closeSession();
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
    }

    @Override
    public void onActivityStarted(Activity activity) {
    }

    @Override
    public void onActivityStopped(Activity activity) {
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
    }
}
