/*
 * Connects Localytics to the app. localyticsInit takes the current BaseActivity, then on the UI
 * thread registers Localytics lifecycle callbacks with the API token and installs an analytics
 * listener. Each session callback is re-posted to the rendering thread through
 * RenderingThreadRunner, where it reaches whichever SessionListener is set at that moment.
 * Tagging, custom dimensions and customer ID run on the UI thread through the stored activity, so
 * they need localyticsInit first.
 */
package com.ellelin.mobile.api.statistics.localytics;

import android.app.Activity;
import android.app.Application;

import com.localytics.android.AnalyticsListener;
import com.localytics.android.Localytics;
import com.localytics.android.LocalyticsActivityLifecycleCallbacks;
import com.ellelin.mobile.android.AndroidModules;
import com.ellelin.mobile.android.BaseActivity;
import com.ellelin.mobile.utils.RenderingThreadRunner;

import java.util.HashMap;
import java.util.Map;

public final class LocalyticsSdk {
    private Activity activity;
    /**
     * Written by localyticsSetSessionListener and read in the posted runnables; each runnable
     * checks it for null, so callbacks that arrive before a listener is set have no effect.
     */
    private SessionListener sessionListener;

    public void localyticsInit(final String apiToken) {
        activity = (BaseActivity) AndroidModules.ContextProvider.getContext();
        activity.runOnUiThread(new Runnable() {
            public void run() {
                Application application = activity.getApplication();
                // Registered on the Application, so the callbacks see every activity of the app,
                // not only the current one.
                application.registerActivityLifecycleCallbacks(new LocalyticsActivityLifecycleCallbacks(application, apiToken));
                Localytics.setAnalyticsListener(new AnalyticsListener() {
                    // Only firstSession is forwarded to the listener; it is declared final so the
                    // posted Runnable can capture it.
                    public void localyticsSessionWillOpen(final boolean firstSession, boolean isResuming, boolean eventsFromPreviousSessionsAreAttached) {
                        new RenderingThreadRunner().run(new Runnable() {
                            @Override
                            public void run() {
                                if (sessionListener != null) {
                                    sessionListener.onSessionWillOpen(firstSession);
                                }
                            }
                        });
                    }

                    public void localyticsSessionDidOpen(boolean isFirstSession, boolean isResuming, boolean eventsFromPreviousSessionsAreAttached) {
                        new RenderingThreadRunner().run(new Runnable() {
                            @Override
                            public void run() {
                                if (sessionListener != null) {
                                    sessionListener.onSessionDidOpen();
                                }
                            }
                        });
                    }

                    public void localyticsSessionWillClose() {
                        new RenderingThreadRunner().run(new Runnable() {
                            @Override
                            public void run() {
                                if (sessionListener != null) {
                                    sessionListener.onSessionWillClose();
                                }
                            }
                        });
                    }

                    public void localyticsDidTagEvent(String eventName, Map<String, String> eventAttributes, long customerValueIncrease) {

                    }
                });
            }
        });
    }

    /**
     * args must alternate keys and values. Names ending in "Tag Screen" tag the screen given by
     * the "value" entry, which needs a non-null args. Other names become events, and a positive
     * value is truncated to a long, so 4.9 is sent as 4; a zero or negative value sends no value.
     */
    public void localyticsEmit(final String eventName, final String[] args, final double value) {
        activity.runOnUiThread(new Runnable() {
            public void run() {
                Map<String, String> values = null;
                if(args != null) {
                    values = new HashMap<>();
                    for(int i = 0; i < args.length; i+=2) {
                        values.put(args[i], args[i + 1]);
                    }
                }
                if(eventName.endsWith("Tag Screen")){
                    Localytics.tagScreen(values.get("value"));
                } else {
                    if (value <= 0.0) {
                        Localytics.tagEvent(eventName, values);
                    } else {
                        Localytics.tagEvent(eventName, values, (long)value);
                    }
                }
            }
        });
    }

    public void localyticsSetCustomDimension(final int dimension, final String value) {
        activity.runOnUiThread(new Runnable() {
            public void run() {
                Localytics.setCustomDimension(dimension, value);
            }
        });
    }

    public void localyticsSetCustomerId(final String customerId) {
        activity.runOnUiThread(new Runnable() {
            public void run() {
                Localytics.setCustomerId(customerId);
            }
        });
    }

    public void localyticsSetSessionListener(SessionListener listener) {
        sessionListener = listener;
    }
}
