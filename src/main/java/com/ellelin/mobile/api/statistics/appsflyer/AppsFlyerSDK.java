/*
 * Wraps the AppsFlyerLib singleton for the current BaseActivity, which is taken from
 * AndroidModules.ContextProvider when the object is built. init records the dev key and applies
 * the IMEI and Android ID flags on the UI thread. startTracking then starts tracking at most once
 * per instance, and only if init was given a key. Init, customer ID and event work is posted with
 * runOnUiThread, while setLogLevel, stopTracking and the collect setters call the library on the
 * caller's thread. The AppsFlyer UID is fetched through a background AsyncTask and cached in a
 * static field.
 */
package com.ellelin.mobile.api.statistics.appsflyer;

import android.app.Application;
import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.appsflyer.AFLogger;
import com.appsflyer.AppsFlyerLib;
import com.ellelin.mobile.android.AndroidModules;
import com.ellelin.mobile.android.BaseActivity;

import java.util.HashMap;
import java.util.Map;

public class AppsFlyerSDK {
    private static String TAG = "AppsFlyerSDK";
    private BaseActivity activity;
    private String devKey;
    private boolean trackingStarted;
    /**
     * Static, so a UID fetched through one instance is returned by every later instance without
     * another lookup.
     */
    private static String appsflyerUID;

    public AppsFlyerSDK() {
        // The context must be a BaseActivity or the cast throws; every later runOnUiThread call
        // goes through this activity.
        activity = (BaseActivity)AndroidModules.ContextProvider.getContext();
    }

    public AppsFlyerSDK(final String devKey, final boolean trackImei, final boolean trackAndroidID) {
        this();
        init(devKey, trackImei, trackAndroidID);
    }

    public void init(final String devKey, final boolean trackImei, final boolean trackAndroidID) {
        Log.i(TAG, "trackImei: " + trackImei + " trackAndroidID: " + trackAndroidID);
        Log.i(TAG, "activity: " + activity);

        this.devKey = devKey;
        activity.runOnUiThread(new Runnable() {
            public void run() {
                AppsFlyerSDK.this.setCollectIMEI(trackImei);
                AppsFlyerSDK.this.setCollectAndroidID(trackAndroidID);
                AppsFlyerLib.getInstance().setGCMProjectNumber("#{google_play_app_id}");
            }
        });
    }

    public void startTracking() {
        // A null key means init never supplied one, so tracking is not started and trackingStarted
        // stays false for a later call.
        if(devKey == null) {
            return;
        }
        if (!trackingStarted) {
            // Set on the calling thread before the post, so a second call returns at once even if
            // the first posted start has not run yet.
            trackingStarted = true;
            activity.runOnUiThread(new Runnable() {
                public void run() {
                    AppsFlyerLib.getInstance().startTracking(activity.getApplication(), devKey);
                }
            });
        }
    }

    public void setLogLevel(int level) {
        AppsFlyerLib.getInstance().setLogLevel(convertIntToAFLogLevel(level));
    }

    /**
     * Clamps the int into the enum's index range, so -3 maps to the first LogLevel and any value
     * at or past the enum's size maps to the last.
     */
    private AFLogger.LogLevel convertIntToAFLogLevel (int level) {
        AFLogger.LogLevel[] values = AFLogger.LogLevel.values();
        if (level < 0) {
            level = 0;
        } else if (level >= values.length) {
            level = values.length - 1;
        }
        return values[level];
    }

    public void stopTracking(boolean stop) {
        AppsFlyerLib.getInstance().stopTracking(stop, activity.getApplication());
        Log.i(TAG, "AppsFlyer tracking stopped: " + AppsFlyerLib.getInstance().isTrackingStopped());
    }

    /**
     * Sets the customer user ID and also sends it as a separate "customer_id" event carrying
     * af_customer_user_id.
     */
    public void setCustomerId(final String customerId) {
        activity.runOnUiThread(new Runnable() {
            public void run() {
                Application app = activity.getApplication();
                Map<String, Object> eventValues = new HashMap<>();
                eventValues.put("af_customer_user_id", customerId);
                AppsFlyerLib.getInstance().setCustomerUserId(customerId);
                AppsFlyerLib.getInstance().trackEvent(app, "customer_id", eventValues);
            }
        });
    }

    /**
     * With value 1.99 and eventValues {"iap id":"gem","currency":"USD"}, the event is sent as
     * af_purchase with revenue 1.99, content id gem and currency USD. With value 0 the original
     * name is sent with an empty map, and eventValues is not read. A positive value therefore
     * needs a non-null eventValues.
     */
    public void trackEvent(final String event, @SuppressWarnings("rawtypes") final Map eventValues, final Double value) {
        final Application app = activity.getApplication();
        activity.runOnUiThread(new Runnable() {
            public void run() {
                String eventName = event;
                Map<String, Object> values = new HashMap<>();
                if (value > 0.0) {
                    eventName = "af_purchase";
                    values.put("af_revenue", value);
                    values.put("af_content_type", "InApp");
                    values.put("af_content_id", eventValues.get("iap id"));
                    values.put("af_currency", eventValues.get("currency"));
                }

                AppsFlyerLib.getInstance().trackEvent(app, eventName, values);
            }
        });
    }

    /**
     * get() blocks the calling thread until the background lookup finishes. Any exception is
     * logged, and the cached value is returned, which is null if no fetch ever succeeded.
     */
    public String getAppsFlyerUID() {
        try {
            if(appsflyerUID == null) {
                AFgetUIDWorkTask uidTask = new AFgetUIDWorkTask();
                appsflyerUID = (String) uidTask.execute(activity).get();
            }
        } catch (Exception ex) {
          Log.i(TAG, "getAppsFlyerUID error: " + ex);
        }
        return appsflyerUID;
    }

    public void setCollectIMEI(boolean collectIMEI) {
        AppsFlyerLib.getInstance().setCollectIMEI(collectIMEI);
    }

    public void setCollectAndroidID(boolean collectAndroidID) {
        AppsFlyerLib.getInstance().setCollectAndroidID(collectAndroidID);
    }

    /**
     * Raw AsyncTask: execute is given the activity as its only argument, and doInBackground casts
     * it to Context.
     */
    private static class AFgetUIDWorkTask extends AsyncTask {

        @Override
        protected String doInBackground(Object... objects) {
            final Context context = (Context)objects[0];
            return AppsFlyerLib.getInstance().getAppsFlyerUID(context);
        }
    }
}
