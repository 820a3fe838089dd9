// Stand-in for the AppsFlyer SDK v6 (not served; an attribution and analytics service). Nothing
// leaves the device: start() answers the conversion data of an organic install (no click is known)
// and the deep link of the started activity's URI (OneLink query parameters); events, ad revenue,
// consent and settings are kept in memory. The AppsFlyer id is made once per install and kept in
// the app's preferences.
package com.appsflyer;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import com.appsflyer.deeplink.DeepLink;
import com.appsflyer.deeplink.DeepLinkListener;
import com.appsflyer.deeplink.DeepLinkResult;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

public final class AppsFlyerLib {
    /** One logged event, or one ad revenue (name "af_ad_revenue"). */
    public static final class LoggedEvent {
        public final String name;
        public final Map<String, Object> values;

        LoggedEvent(String name, Map<String, Object> values) {
            this.name = name;
            this.values = values == null ? Collections.<String, Object>emptyMap()
                    : Collections.unmodifiableMap(new HashMap<>(values));
        }
    }

    private static final String PREFERENCES = "appsflyer-data";
    private static final String UID_KEY = "AF_INSTALLATION";
    private static final String LAUNCHES_KEY = "appsFlyerCount";

    private static AppsFlyerLib instance = new AppsFlyerLib();

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final List<LoggedEvent> loggedEvents = Collections.synchronizedList(new ArrayList<LoggedEvent>());
    private String devKey;
    private AppsFlyerConversionListener conversionListener;
    private DeepLinkListener deepLinkListener;
    private boolean started;
    private boolean stopped;
    private String customerUserId;
    private boolean collectIMEI = true;
    private boolean collectAndroidId = true;
    private boolean sharingFilterForAllPartners;
    private AFLogger.LogLevel logLevel = AFLogger.LogLevel.NONE;
    private AppsFlyerConsent consent;
    private String uninstallToken;

    private AppsFlyerLib() {
    }

    public static AppsFlyerLib getInstance() {
        return instance;
    }

    /** Test use: a fresh SDK, as in a new process. */
    public static void reset() {
        instance = new AppsFlyerLib();
    }

    public AppsFlyerLib init(String key, AppsFlyerConversionListener listener, Context context) {
        devKey = key;
        conversionListener = listener;
        return this;
    }

    public void subscribeForDeepLink(DeepLinkListener listener) {
        deepLinkListener = listener;
    }

    /**
     * Counts a launch, then answers the conversion data and the deep link on the main thread. Needs
     * the dev key from init; does nothing while stopped.
     */
    public void start(Context context) {
        if (stopped) {
            return;
        }
        if (devKey == null || devKey.isEmpty()) {
            AFLogger.log(logLevel, AFLogger.LogLevel.ERROR, "start: no dev key, call init first");
            final AppsFlyerConversionListener listener = conversionListener;
            if (listener != null) {
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        listener.onConversionDataFail("No dev key");
                    }
                });
            }
            return;
        }
        started = true;
        SharedPreferences preferences = context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
        int launches = preferences.getInt(LAUNCHES_KEY, 0) + 1;
        preferences.edit().putInt(LAUNCHES_KEY, launches).apply();

        final Map<String, Object> conversionData = new HashMap<>();
        conversionData.put("af_status", "Organic");
        conversionData.put("is_first_launch", launches == 1);
        final AppsFlyerConversionListener listener = conversionListener;
        final DeepLinkListener linkListener = deepLinkListener;
        final Uri uri = context instanceof Activity && ((Activity) context).getIntent() != null
                ? ((Activity) context).getIntent().getData() : null;
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onConversionDataSuccess(conversionData);
                }
                if (linkListener != null) {
                    linkListener.onDeepLinking(deepLinkOf(uri));
                }
            }
        });
    }

    private static DeepLinkResult deepLinkOf(Uri uri) {
        if (uri == null) {
            return new DeepLinkResult(DeepLinkResult.Status.NOT_FOUND, null, null);
        }
        if (!uri.isHierarchical()) {
            return new DeepLinkResult(DeepLinkResult.Status.ERROR, null, DeepLinkResult.Error.UNEXPECTED);
        }
        Map<String, String> clickEvent = new HashMap<>();
        for (String name : uri.getQueryParameterNames()) {
            clickEvent.put(name, uri.getQueryParameter(name));
        }
        if (!clickEvent.containsKey("deep_link_value")) {
            return new DeepLinkResult(DeepLinkResult.Status.NOT_FOUND, null, null);
        }
        clickEvent.put("link", uri.toString());
        return new DeepLinkResult(DeepLinkResult.Status.FOUND, new DeepLink(clickEvent, false), null);
    }

    public void stop(boolean shouldStop, Context context) {
        stopped = shouldStop;
        if (shouldStop) {
            started = false;
        }
    }

    public boolean isStopped() {
        return stopped;
    }

    public boolean isStarted() {
        return started;
    }

    public void logEvent(Context context, String eventName, Map<String, Object> eventValues) {
        if (stopped) {
            return;
        }
        loggedEvents.add(new LoggedEvent(eventName, eventValues));
    }

    public void logAdRevenue(AFAdRevenueData adRevenueData, Map<String, Object> additionalParameters) {
        if (stopped) {
            return;
        }
        Map<String, Object> values = new HashMap<>();
        if (additionalParameters != null) {
            values.putAll(additionalParameters);
        }
        values.put("monetization_network", adRevenueData.getMonetizationNetwork());
        values.put("mediation_network", adRevenueData.getMediationNetwork().getValue());
        values.put("currency", adRevenueData.getCurrencyIso4217Code());
        values.put("revenue", adRevenueData.getRevenue());
        loggedEvents.add(new LoggedEvent("af_ad_revenue", values));
    }

    public List<LoggedEvent> getLoggedEvents() {
        return loggedEvents;
    }

    public void setCustomerUserId(String id) {
        customerUserId = id;
    }

    public String getCustomerUserId() {
        return customerUserId;
    }

    public void setCollectIMEI(boolean isCollect) {
        collectIMEI = isCollect;
    }

    public boolean isCollectIMEI() {
        return collectIMEI;
    }

    public void setCollectAndroidID(boolean isCollect) {
        collectAndroidId = isCollect;
    }

    public boolean isCollectAndroidID() {
        return collectAndroidId;
    }

    public void setSharingFilterForAllPartners() {
        sharingFilterForAllPartners = true;
    }

    public boolean isSharingFilterForAllPartners() {
        return sharingFilterForAllPartners;
    }

    public void setLogLevel(AFLogger.LogLevel level) {
        logLevel = level;
    }

    public AFLogger.LogLevel getLogLevel() {
        return logLevel;
    }

    public void setConsentData(AppsFlyerConsent consentData) {
        consent = consentData;
    }

    public AppsFlyerConsent getConsentData() {
        return consent;
    }

    public void updateServerUninstallToken(Context context, String token) {
        uninstallToken = token;
    }

    public String getUninstallToken() {
        return uninstallToken;
    }

    public String getSdkVersion() {
        // A fixed string in this stub; the SDK reports its own build's version.
        return "6.15.0 (stand-in)";
    }

    /** Made once per install: "<first use time in ms>-<random number>". */
    public synchronized String getAppsFlyerUID(Context context) {
        SharedPreferences preferences = context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
        String uid = preferences.getString(UID_KEY, null);
        if (uid == null) {
            uid = System.currentTimeMillis() + "-" + Math.abs(new Random().nextLong());
            preferences.edit().putString(UID_KEY, uid).apply();
        }
        return uid;
    }
}
