/*
 * Supplies an AdvertisingApi whose protocol serves no ads and answers each request at once, on the
 * calling thread, so callers' listener flows still complete. Initialization and ad quality setup
 * report success, offer queries report nothing available, and play calls report the video as
 * finished without showing anything. Consent, segment and revenue listener calls are accepted and
 * dropped.
 */
package com.ellelin.mobile.api.advertising;

import com.ellelin.mobile.api.advertising.settings.AdSettingsListener;

final public class DummyAdvertisingApi extends AdvertisingApi {
  public DummyAdvertisingApi() {
    super(new DummyAdvertisingProtocol());
  }

  /**
   * Holds no state, so each call gives the same answer no matter what was called before.
   */
  private static final class DummyAdvertisingProtocol implements AdvertisingProtocol {
    @Override
    public void initAdvertising(AdvertisingConfig advertisingConfig,
                                InitializationListener initializationListener) {
      initializationListener.onInitialized();
    }

    @Override
    public void addAdRevenueListener(AdRevenueListener adRevenueListener) {
    }

    @Override
    public void removeAdRevenueListener(AdRevenueListener adRevenueListener) {
    }

    @Override
    public void askForRewardedOffer(OfferListener offerListener) {
      offerListener.onOffersNotAvailable(AdvertisingTypes.REWARD);
    }

    @Override
    public void playRewardedVideoAd(VideoListener videoListener) {
      // Reports a finished video even though askForRewardedOffer said none was available; the
      // listener is called before this method returns.
      videoListener.onVideoFinished(AdvertisingTypes.REWARD);
    }

    @Override
    public void askForInterstitialOffer(OfferListener offerListener) {
      offerListener.onOffersNotAvailable(AdvertisingTypes.INTERSTITIAL);
    }

    @Override
    public void playInterstitialVideoAd(VideoListener videoListener) {
      videoListener.onVideoFinished(AdvertisingTypes.INTERSTITIAL);
    }

    @Override
    public AdvertisingInfo getPluginInfo() {
      return new AdvertisingInfo();
    }

    @Override
    public boolean isRewardedOffersAvailable() {
      return false;
    }

    @Override
    public boolean isInterstitialOffersAvailable() {
      return false;
    }

    @Override
    public void startPlayable(String s, PlayableListener listener) {
      // The win callback receives null, so a listener used with this protocol has to accept a null
      // argument.
      listener.onWin(null);
    }

    @Override
    public void setSegment(String segment) {
    }

    @Override
    public void initAdQuality(AdvertisingConfig advertisingConfig, AdQualityListener adQualityListener) {
      adQualityListener.onInitSuccess();
    }

    @Override
    public void requestIdfa(AdSettingsListener listener) {
      // Both ad setting requests answer with null instead of a value, and the listener is called
      // synchronously.
      listener.onIdfaReceived(null);
    }

    @Override
    public void requestLimitAdTracking(AdSettingsListener listener) {
      listener.onAdTrackingReceived(null);
    }

    @Override
    public void validationHelper() {
    }

    @Override
    public void setGdprConsent(boolean consent) {

    }

    @Override
    public void setCcpaCompliance(boolean compliance) {

    }

    @Override
    public void setFANAdvertiserTrackingEnabled(boolean b) {

    }
  }
}
