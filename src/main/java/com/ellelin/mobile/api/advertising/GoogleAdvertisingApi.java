/*
 * Implements AdvertisingProtocol by passing nearly every ad call straight to an IronSourceSdk
 * instance, and playable ads to a PlayableAdsController, both built from the activity. The
 * advertising id and limit-ad-tracking queries go through Google Play services instead. Each one
 * first checks that the services are available, then calls AdvertisingIdClient on an AsyncExecutor
 * task. It answers the listener with null when the services are missing, return no info or throw.
 */
package com.ellelin.mobile.api.advertising;

import android.content.Context;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;
import com.ellelin.mobile.android.BaseActivity;
import com.ellelin.mobile.api.advertising.ironsource.IronSourceSdk;
import com.ellelin.mobile.api.advertising.settings.AdSettingsListener;
import com.ellelin.mobile.utils.async.AsyncExecutor;
import com.ellelin.mobile.utils.async.AsyncTask;

import java.io.IOException;
import java.util.Map;

/**
 * Holds no ad state of its own; the IronSourceSdk and PlayableAdsController fields own it.
 */
public final class GoogleAdvertisingApi implements AdvertisingProtocol {

    private final Context applicationContext;

    private final IronSourceSdk ironSource;

    private final PlayableAdsController playable;

    /**
     * The application context is kept instead of the activity for the Play services calls, which
     * may run later on a background task.
     */
    public GoogleAdvertisingApi(BaseActivity activity) {
        ironSource = new IronSourceSdk(activity);
        playable = new PlayableAdsController(activity);
        applicationContext = activity.getApplicationContext();
    }

    /**
     * Static accessor used by the anonymous tasks in requestIdfa and requestLimitAdTracking to
     * reach the context.
     */
    public static Context getApplicationContext(GoogleAdvertisingApi thiz) {
        return thiz.applicationContext;
    }

    /**
     * Only ConnectionResult.SUCCESS counts as available; any other status, including ones Play
     * services could repair, is treated as unavailable.
     */
    private boolean isPlayServicesAvailable() {
        GoogleApiAvailability availability = GoogleApiAvailability.getInstance();

        return availability.isGooglePlayServicesAvailable(applicationContext) == ConnectionResult.SUCCESS;
    }

    @Override
    public void addAdRevenueListener(AdRevenueListener listener) {
        ironSource.addAdRevenueListener(listener);
    }

    @Override
    public void addInterstitialAdInfoListener(AdInfoListener listener) {
        ironSource.addInterstitialAdInfoListener(listener);
    }

    @Override
    public void addRewardedAdInfoListener(AdInfoListener listener) {
        ironSource.addRewardedAdInfoListener(listener);
    }

    @Override
    public void askForInterstitialOffer(OfferListener listener) {
        ironSource.requestInterstitialAd(listener);
    }

    /**
     * revenue goes to IronSourceSdk.requestRewardedAd unchanged; how it is used is up to that
     * class.
     */
    @Override
    public void askForRewardedOffer(double revenue, OfferListener listener) {
        ironSource.requestRewardedAd(revenue, listener);
    }

    @Override
    public void cleanUpBidFloors() {
        ironSource.cleanUpBidFloors();
    }

    @Override
    public AdInfo getAvailableInterstitialAdInfo() {
        return ironSource.getAvailableInterstitialAdInfo();
    }

    /**
     * The bid floor chooses which rewarded ad info IronSourceSdk returns; the same value is used
     * by isRewardedOffersAvailable and playRewardedVideoAd.
     */
    @Override
    public AdInfo getAvailableRewardedAdInfo(double bidFloor) {
        return ironSource.getAvailableRewardedAdInfo(bidFloor);
    }

    /**
     * Builds the plugin info from the version list that IronSourceSdk reports.
     */
    @Override
    public AdvertisingInfo getPluginInfo() {
        return new AdvertisingInfo(ironSource.getSdkVersions());
    }

    @Override
    public void initAdQuality(AdvertisingConfig config) {
        ironSource.initAdQuality(config);
    }

    @Override
    public void initAdvertising(AdvertisingConfig config, InitializationListener listener) {
        ironSource.init(config, listener);
    }

    /**
     * Both the map of floors to ids and the safety rate go to IronSourceSdk unchanged;
     * cleanUpBidFloors is the matching teardown call.
     */
    @Override
    public void initBidFloors(Map<Double, String> bidFloors, double safetyRate) {
        ironSource.initBidFloors(bidFloors, safetyRate);
    }

    @Override
    public boolean isInterstitialOffersAvailable() {
        return ironSource.hasInterstitialAd();
    }

    @Override
    public boolean isRewardedOffersAvailable(double bidFloor) {
        return ironSource.hasRewardedAd(bidFloor);
    }

    @Override
    public void playInterstitialVideoAd(VideoListener listener) {
        ironSource.showInterstitialAd(listener);
    }

    @Override
    public void playRewardedVideoAd(double bidFloor, VideoListener listener) {
        ironSource.showRewardedAd(bidFloor, listener);
    }

    @Override
    public void removeAdRevenueListener(AdRevenueListener listener) {
        ironSource.removeAdRevenueListener(listener);
    }

    @Override
    public void removeInterstitialAdInfoListener(AdInfoListener listener) {
        ironSource.removeInterstitialAdInfoListener(listener);
    }

    @Override
    public void removeRewardedAdInfoListener(AdInfoListener listener) {
        ironSource.removeRewardedAdInfoListener(listener);
    }

    /**
     * The listener is always called exactly once: with the id on success, or with null when Play
     * services are unavailable, return no info or throw one of the caught exceptions. It is called
     * synchronously in the unavailable case and from the async task otherwise.
     */
    @Override
    public void requestIdfa(final AdSettingsListener adSettingsListener) {
        if (isPlayServicesAvailable()) {
            // getAdvertisingIdInfo blocks, so it runs as a task on AsyncExecutor instead of the
            // caller's thread.
            AsyncExecutor.INSTANCE.submit(new AsyncTask<Void>() {
                @Override
                public Void call() {
                    try {
                        AdvertisingIdClient.Info advertisingIdInfo = AdvertisingIdClient.getAdvertisingIdInfo(getApplicationContext(GoogleAdvertisingApi.this));
                        if (advertisingIdInfo != null) {
                            adSettingsListener.onIdfaReceived(advertisingIdInfo.getId());
                        } else {
                            adSettingsListener.onIdfaReceived(null);
                        }
                    } catch (GooglePlayServicesNotAvailableException | GooglePlayServicesRepairableException | IOException e) {
                        // Any of the three caught exceptions still gives the listener an answer,
                        // so callers never wait forever. Other runtime exceptions are not caught
                        // here.
                        adSettingsListener.onIdfaReceived(null);
                    }
                    return null;
                }
            });
        } else {
            // No task is submitted, so the null answer arrives on the calling thread before this
            // method returns.
            adSettingsListener.onIdfaReceived(null);
        }
    }

    /**
     * Same structure as requestIdfa, but reports the limit-ad-tracking flag instead of the id.
     * null means unknown, distinct from true or false.
     */
    @Override
    public void requestLimitAdTracking(final AdSettingsListener adSettingsListener) {
        if (isPlayServicesAvailable()) {
            AsyncExecutor.INSTANCE.submit(new AsyncTask<Void>() {
                @Override
                public Void call() {
                    try {
                        AdvertisingIdClient.Info advertisingIdInfo = AdvertisingIdClient.getAdvertisingIdInfo(getApplicationContext(GoogleAdvertisingApi.this));
                        if (advertisingIdInfo != null) {
                            adSettingsListener.onAdTrackingReceived(advertisingIdInfo.isLimitAdTrackingEnabled());
                        } else {
                            adSettingsListener.onAdTrackingReceived(null);
                        }
                    } catch (GooglePlayServicesNotAvailableException | GooglePlayServicesRepairableException | IOException e) {
                        adSettingsListener.onAdTrackingReceived(null);
                    }
                    return null;
                }
            });
        } else {
            adSettingsListener.onAdTrackingReceived(null);
        }
    }

    @Override
    public void sendManualConsentToNetwork(ManualConsentNetworkType networkType, boolean gdprConsent) {
        ironSource.sendManualConsentToNetwork(networkType, gdprConsent);
    }

    @Override
    public void setCcpaCompliance(boolean isCompliant) {
        ironSource.setCcpaCompliance(isCompliant);
    }

    @Override
    public void setFANAdvertiserTrackingEnabled(boolean enabled) {
    }

    @Override
    public void setGdprConsent(boolean isGdprConsent) {
        ironSource.setGdprConsent(isGdprConsent);
    }

    @Override
    public void setSegment(String segment) {
        ironSource.setSegment(segment);
    }

    @Override
    public void setTcfConsentString(String tcfConsentString) {
    }

    @Override
    public void shutdownAdQuality() {
        ironSource.shutdownAdQuality();
    }

    /**
     * Playables bypass IronSourceSdk and go to the separate controller.
     */
    @Override
    public void startPlayable(String linkUrl, PlayableListener listener) {
        playable.startPlayable(linkUrl, listener);
    }

    @Override
    public void validationHelper() {
        ironSource.validationHelper();
    }

}
