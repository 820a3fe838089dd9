/*
 * Declares the AppsFlyer attribution operations a store of listeners, settings and events is
 * driven through: reading the device's AppsFlyer id, registering and removing conversion-data and
 * OneLink listeners, initialising with a dev key, app id and customer id, setting data collection,
 * consent and partner sharing, emitting events with or without a numeric value, and toggling
 * tracking.
 */
package com.ellelin.mobile.api.appsflyer;

import java.util.Map;

/**
 * What AndroidAppsFlyerProtocol forwards each engine call to, one implementation per handle.
 */
public interface AppsFlyerProtocol {
    String getAppsFlyerUID();

    void addConversionDataListener(ConversionDataListener listener);

    void removeConversionDataListener(ConversionDataListener listener);

    void addOneLinkListener(OneLinkListener listener);

    void removeOneLinkListener(OneLinkListener listener);

    void appsFlyerWaitForAttUserAuthorizationWithTimeoutInterval(int timeout);

    void appsFlyerInit(String afDevKey, String appId, String customerId, boolean needCollectIMEI);

    void setSharingFilterForAllPartners();

    void appsFlyerSetCustomerId(String customerId);

    void setCollectIMEI(boolean collectIMEI);

    void setCollectAndroidID(boolean collectAndroidID);

    void setConsent(boolean useCase1, boolean useCase2, boolean thirdPartySharing, boolean nonPersonalized);

    void appsFlyerEmit(String eventName, Map<String, String> eventValues);

    void appsFlyerEmit(String eventName, Map<String, String> eventValues, double value);

    void setLogLevel(int logLevel);

    void stopTracking();

    void startTracking();

    /**
     * Returns nothing; the link or an error message reaches the listener through
     * onInviteLinkSuccess or onInviteLinkError.
     */
    void generateInviteUrl(InviteLinkConfig config, GenerateInviteLinkListener listener);

    AppsFlyerPluginInfo getPluginInfo();
}
