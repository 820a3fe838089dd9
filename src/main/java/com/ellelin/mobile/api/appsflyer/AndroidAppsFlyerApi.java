package com.ellelin.mobile.api.appsflyer;

import android.os.Handler;
import android.os.Looper;

import com.appsflyer.AFLogger;
import com.appsflyer.AppsFlyerConsent;
import com.appsflyer.AppsFlyerConversionListener;
import com.appsflyer.AppsFlyerLib;
import com.appsflyer.deeplink.DeepLink;
import com.appsflyer.deeplink.DeepLinkListener;
import com.appsflyer.deeplink.DeepLinkResult;
import com.appsflyer.share.LinkGenerator;
import com.appsflyer.share.ShareInviteHelper;
import com.ellelin.mobile.android.BaseActivity;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The AppsFlyer implementation behind AndroidAppsFlyerProtocol. The engine calls from its own
 * thread; SDK setup, start and consent are posted to the main thread (ApiLifecycleRunnable), and the
 * SDK's answers come back there (ApiResultRunnable) before reaching the listeners.
 */
public final class AndroidAppsFlyerApi implements AppsFlyerProtocol, AppsFlyerConversionListener, DeepLinkListener {
    private final BaseActivity activity;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final List<ConversionDataListener> conversionDataListeners = new CopyOnWriteArrayList<>();
    private final List<OneLinkListener> oneLinkListeners = new CopyOnWriteArrayList<>();

    private String devKey;
    private String customerId;
    private boolean collectIMEI;
    private AppsFlyerConsent consent;

    public AndroidAppsFlyerApi(BaseActivity activity) {
        this.activity = activity;
    }

    /**
     * Posted by appsFlyerInit: applies the settings given there and sets the SDK up with this
     * object as its conversion and deep link listener.
     */
    static void runPostedAction(AndroidAppsFlyerApi api) {
        AppsFlyerLib appsFlyer = AppsFlyerLib.getInstance();
        appsFlyer.setCollectIMEI(api.collectIMEI);
        if (api.customerId != null && !api.customerId.isEmpty()) {
            appsFlyer.setCustomerUserId(api.customerId);
        }
        appsFlyer.subscribeForDeepLink(api);
        appsFlyer.init(api.devKey, api, api.activity.getApplicationContext());
    }

    /**
     * Posted by setConsent: hands the latest consent to the SDK.
     */
    static void runPostedUpdate(AndroidAppsFlyerApi api) {
        AppsFlyerLib.getInstance().setConsentData(api.consent);
    }

    /**
     * Posted by startTracking: resumes a stopped SDK and starts it with the activity, whose intent
     * may carry a deep link.
     */
    static void runActivityAction(BaseActivity activity) {
        AppsFlyerLib appsFlyer = AppsFlyerLib.getInstance();
        if (appsFlyer.isStopped()) {
            appsFlyer.stop(false, activity);
        }
        appsFlyer.start(activity);
    }

    /**
     * A conversion data failure message from the SDK.
     */
    static void handleStringResult(AndroidAppsFlyerApi api, String error) {
        for (ConversionDataListener listener : api.conversionDataListeners) {
            listener.onConversionDataFail(AppsFlyerError.CONVERSION_DATA_FAILURE, error);
        }
    }

    static void handleDeepLinkResult(AndroidAppsFlyerApi api, DeepLinkResult result) {
        DeepLinkResult.Status status = result.getStatus();
        for (OneLinkListener listener : api.oneLinkListeners) {
            if (status == DeepLinkResult.Status.FOUND) {
                DeepLink link = result.getDeepLink();
                Boolean deferred = link.isDeferred();
                listener.onFetchOneLink(link.getClickEvent(), link.getDeepLinkValue(), link.getMatchType(),
                        link.getMediaSource(), link.getCampaign(), link.getCampaignId(), link.getAfSub1(),
                        link.getAfSub2(), link.getAfSub3(), link.getAfSub4(), link.getAfSub5(),
                        deferred != null && deferred);
            } else if (status == DeepLinkResult.Status.NOT_FOUND) {
                listener.onOneLinkNotFound();
            } else {
                listener.onOneLinkError();
            }
        }
    }

    @Override
    public void appsFlyerInit(String afDevKey, String appId, String customerId, boolean needCollectIMEI) {
        // appId names the iOS app for AppsFlyer; Android is known by its package.
        this.devKey = afDevKey;
        this.customerId = customerId;
        this.collectIMEI = needCollectIMEI;
        mainHandler.post(new ApiLifecycleRunnable(this, 0));
    }

    @Override
    public void startTracking() {
        mainHandler.post(new ApiLifecycleRunnable(activity, 2));
    }

    @Override
    public void stopTracking() {
        AppsFlyerLib.getInstance().stop(true, activity);
    }

    @Override
    public void appsFlyerEmit(String eventName, Map<String, String> eventValues) {
        AppsFlyerLib.getInstance().logEvent(activity, eventName, toObjectMap(eventValues));
    }

    /**
     * value is the event's revenue, sent as af_revenue.
     */
    @Override
    public void appsFlyerEmit(String eventName, Map<String, String> eventValues, double value) {
        Map<String, Object> values = toObjectMap(eventValues);
        values.put("af_revenue", value);
        AppsFlyerLib.getInstance().logEvent(activity, eventName, values);
    }

    private static Map<String, Object> toObjectMap(Map<String, String> eventValues) {
        Map<String, Object> values = new HashMap<>();
        if (eventValues != null) {
            values.putAll(eventValues);
        }
        return values;
    }

    @Override
    public void appsFlyerSetCustomerId(String customerId) {
        this.customerId = customerId;
        AppsFlyerLib.getInstance().setCustomerUserId(customerId);
    }

    @Override
    public void setCollectIMEI(boolean collectIMEI) {
        this.collectIMEI = collectIMEI;
        AppsFlyerLib.getInstance().setCollectIMEI(collectIMEI);
    }

    @Override
    public void setCollectAndroidID(boolean collectAndroidID) {
        AppsFlyerLib.getInstance().setCollectAndroidID(collectAndroidID);
    }

    /**
     * The user is taken as subject to GDPR: the first use case is consent to data usage, the second
     * (unless ads are non-personalised) to ads personalisation, and third-party sharing allows ad
     * storage.
     */
    @Override
    public void setConsent(boolean useCase1, boolean useCase2, boolean thirdPartySharing, boolean nonPersonalized) {
        consent = new AppsFlyerConsent(true, useCase1, useCase2 && !nonPersonalized, thirdPartySharing);
        mainHandler.post(new ApiLifecycleRunnable(this, 1));
    }

    @Override
    public void setSharingFilterForAllPartners() {
        AppsFlyerLib.getInstance().setSharingFilterForAllPartners();
    }

    /**
     * App Tracking Transparency exists on iOS only; Android has nothing to wait for.
     */
    @Override
    public void appsFlyerWaitForAttUserAuthorizationWithTimeoutInterval(int timeout) {
    }

    /**
     * Clamps logLevel into AFLogger.LogLevel's range, e.g. -3 gives NONE and 99 VERBOSE.
     */
    @Override
    public void setLogLevel(int logLevel) {
        AFLogger.LogLevel[] values = AFLogger.LogLevel.values();
        int level = Math.max(0, Math.min(logLevel, values.length - 1));
        AppsFlyerLib.getInstance().setLogLevel(values[level]);
    }

    @Override
    public String getAppsFlyerUID() {
        return AppsFlyerLib.getInstance().getAppsFlyerUID(activity);
    }

    @Override
    public AppsFlyerPluginInfo getPluginInfo() {
        return new AppsFlyerPluginInfo(AppsFlyerLib.getInstance().getSdkVersion());
    }

    @Override
    public void addConversionDataListener(ConversionDataListener listener) {
        if (!conversionDataListeners.contains(listener)) {
            conversionDataListeners.add(listener);
        }
    }

    @Override
    public void removeConversionDataListener(ConversionDataListener listener) {
        conversionDataListeners.remove(listener);
    }

    @Override
    public void addOneLinkListener(OneLinkListener listener) {
        if (!oneLinkListeners.contains(listener)) {
            oneLinkListeners.add(listener);
        }
    }

    @Override
    public void removeOneLinkListener(OneLinkListener listener) {
        oneLinkListeners.remove(listener);
    }

    /**
     * The invited user opens deeplinkValue; the attribute parameter goes as deep_link_sub1 and afr
     * names the inviter. A null config (undecodable bytes) makes a plain invite link.
     */
    @Override
    public void generateInviteUrl(InviteLinkConfig config, final GenerateInviteLinkListener listener) {
        LinkGenerator generator = ShareInviteHelper.generateInviteUrl(activity);
        if (config != null) {
            generator.addParameter("deep_link_value", config.getDeeplinkValue());
            generator.addParameter("deep_link_sub1", config.getAttributeParameter());
            generator.setReferrerCustomerId(config.getAfr());
        }
        generator.generateLink(activity, new LinkGenerator.ResponseListener() {
            @Override
            public void onResponse(String link) {
                listener.onInviteLinkSuccess(link);
            }

            @Override
            public void onResponseError(String error) {
                listener.onInviteLinkError(error);
            }
        });
    }

    @Override
    public void onConversionDataSuccess(Map<String, Object> conversionData) {
        Map<String, String> data = new HashMap<>();
        for (Map.Entry<String, Object> entry : conversionData.entrySet()) {
            data.put(entry.getKey(), String.valueOf(entry.getValue()));
        }
        for (ConversionDataListener listener : conversionDataListeners) {
            listener.onConversionDataSuccess(data);
        }
    }

    @Override
    public void onConversionDataFail(String error) {
        mainHandler.post(new ApiResultRunnable(this, error, 0));
    }

    /**
     * Direct app opens come through onDeepLinking as well, so these two are not used.
     */
    @Override
    public void onAppOpenAttribution(Map<String, String> attributionData) {
    }

    @Override
    public void onAttributionFailure(String error) {
    }

    @Override
    public void onDeepLinking(DeepLinkResult result) {
        mainHandler.post(new ApiResultRunnable(this, result, 1));
    }
}
