/*
 * Rewarded-ad calls for offers, availability, ad info and playback all take a bidFloor, and
 * interstitial ones take none. Results come back through listener objects, while the availability
 * and info getters answer at once. The revenue and ad-info listeners are registered in add/remove
 * pairs, and consent and privacy answers are pushed through plain setters.
 */
package com.ellelin.mobile.api.advertising;

import com.ellelin.mobile.api.advertising.settings.AdSettingsListener;

import java.util.Map;

/**
 * What the engine's advertising bridge (AndroidAdvertisingProtocol) asks of an implementation.
 */
public interface AdvertisingProtocol {
    void addAdRevenueListener(AdRevenueListener listener);

    void addInterstitialAdInfoListener(AdInfoListener listener);

    void addRewardedAdInfoListener(AdInfoListener listener);

    void askForInterstitialOffer(OfferListener listener);

    void askForRewardedOffer(double bidFloor, OfferListener listener);

    void cleanUpBidFloors();

    AdInfo getAvailableInterstitialAdInfo();

    AdInfo getAvailableRewardedAdInfo(double bidFloor);

    AdvertisingInfo getPluginInfo();

    void initAdQuality(AdvertisingConfig config);

    void initAdvertising(AdvertisingConfig config, InitializationListener listener);

    /**
     * Takes a floor-to-name map of the same shape as AdInfo.bidFloorToName, together with a
     * prediction value.
     */
    void initBidFloors(Map<Double, String> bidFloorToName, double bidFloorsPrediction);

    boolean isInterstitialOffersAvailable();

    boolean isRewardedOffersAvailable(double bidFloor);

    void playInterstitialVideoAd(VideoListener listener);

    void playRewardedVideoAd(double bidFloor, VideoListener listener);

    void removeAdRevenueListener(AdRevenueListener listener);

    void removeInterstitialAdInfoListener(AdInfoListener listener);

    void removeRewardedAdInfoListener(AdInfoListener listener);

    void requestIdfa(AdSettingsListener listener);

    void requestLimitAdTracking(AdSettingsListener listener);

    /**
     * The network type is one of the ManualConsentNetworkType constants, which the engine sends by
     * ordinal.
     */
    void sendManualConsentToNetwork(ManualConsentNetworkType networkType, boolean granted);

    void setCcpaCompliance(boolean isCompliant);

    void setFANAdvertiserTrackingEnabled(boolean enabled);

    void setGdprConsent(boolean hasConsent);

    void setSegment(String segment);

    void setTcfConsentString(String tcfConsentString);

    void shutdownAdQuality();

    void startPlayable(String url, PlayableListener listener);

    void validationHelper();
}
