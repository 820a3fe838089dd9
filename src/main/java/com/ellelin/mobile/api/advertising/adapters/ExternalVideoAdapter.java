/*
 * Adapts an AdvertisingApi to the adapter interface, acting as the OfferListener for its own
 * requests and fanning each offer result out to all registered ad listeners. Availability is read
 * from the AdvertisingApi rather than stored here. A request is sent only when no offer of that
 * type is available, and play calls wrap the caller's listener so video callbacks carry the
 * external source name. Revenue listeners are registered both in the inherited list and with the
 * AdvertisingApi, and removals mirror that.
 */
package com.ellelin.mobile.api.advertising.adapters;

import com.ellelin.mobile.api.advertising.AdListener;
import com.ellelin.mobile.api.advertising.AdRevenueListener;
import com.ellelin.mobile.api.advertising.AdvertisingApi;
import com.ellelin.mobile.api.advertising.AdvertisingConfig;
import com.ellelin.mobile.api.advertising.AdvertisingError;
import com.ellelin.mobile.api.advertising.AdvertisingTypes;
import com.ellelin.mobile.api.advertising.InitializationListener;
import com.ellelin.mobile.api.advertising.OfferListener;
import com.ellelin.mobile.api.advertising.VideoListener;

import java.util.ArrayList;

public class ExternalVideoAdapter extends AbstractVideoAdapter implements OfferListener {
  private final AdvertisingConfig advertisingConfig;
  private final AdvertisingApi advertisingApi;

  public ExternalVideoAdapter(AdvertisingApi advertisingApi, AdvertisingConfig advertisingConfig) {
    this.advertisingApi = advertisingApi;
    this.advertisingConfig = advertisingConfig;
  }

  @Override
  public void addAdRevenueListener(AdRevenueListener adRevenueListener) {
    // The local copy lets removeAllAdRevenueListener later unregister each one from the
    // AdvertisingApi.
    super.addAdRevenueListener(adRevenueListener);
    advertisingApi.addAdRevenueListener(adRevenueListener);
  }

  @Override
  public void initialize(InitializationListener listener) {
    // Skips a second initialization when the SDK already reports being initialized and answers the
    // listener directly in that case.
    if (advertisingApi.isSdkInitialized()) {
      listener.onInitialized();
    } else {
      advertisingApi.initialize(advertisingConfig, listener);
    }
  }

  @Override
  public boolean isAdAvailable() {
    return advertisingApi.isRewardedOffersAvailable();
  }

  @Override
  public boolean isInterstitialAdAvailable() {
    return advertisingApi.isInterstitialOffersAvailable();
  }

  @Override
  public void onOffersAvailable(AdvertisingTypes adType) {
    // Iterates a copy so a listener that unregisters itself during the callback does not cause a
    // ConcurrentModificationException.
    for (AdListener listener : new ArrayList<AdListener>(listeners)) {
      listener.onOfferAvailable(this, adType);
    }
  }

  @Override
  public void onOffersError(AdvertisingError error, String message, AdvertisingTypes adType) {
    for (AdListener listener : new ArrayList<AdListener>(listeners)) {
      listener.onOfferError(this, error, adType);
    }
  }

  @Override
  public void onOffersNotAvailable(AdvertisingTypes adType) {
    for (AdListener listener : new ArrayList<AdListener>(listeners)) {
      listener.onOfferUnavailable(this, adType);
    }
  }

  @Override
  public void playAd(final AdListener listener) {
    // onVideoStarted fires before the AdvertisingApi play call, so a listener sees the start even
    // if playback then errors; the wrapper drops the error message text from the VideoListener.
    if (isAdAvailable()) {
      listener.onVideoStarted(AdvertisingTypes.REWARD);
      advertisingApi.playAd(new VideoListener() {
        @Override
        public void onVideoAborted(AdvertisingTypes adType) {
          listener.onVideoAborted(getAdSource(), adType);
        }

        @Override
        public void onVideoError(AdvertisingError error, String message, AdvertisingTypes adType) {
          listener.onVideoError(getAdSource(), error, adType);
        }

        @Override
        public void onVideoFinished(AdvertisingTypes adType) {
          listener.onVideoFinished(getAdSource(), adType);
        }
      });
    } else {
      // With no offer, only the caller is told, not the registered listeners.
      listener.onOfferUnavailable(this, AdvertisingTypes.REWARD);
    }
  }

  @Override
  public void playInterstitialAd(final AdListener listener) {
    if (isInterstitialAdAvailable()) {
      listener.onVideoStarted(AdvertisingTypes.INTERSTITIAL);
      advertisingApi.playInterstitialAd(new VideoListener() {
        @Override
        public void onVideoAborted(AdvertisingTypes adType) {
          listener.onVideoAborted(getAdSource(), adType);
        }

        @Override
        public void onVideoError(AdvertisingError error, String message, AdvertisingTypes adType) {
          listener.onVideoError(getAdSource(), error, adType);
        }

        @Override
        public void onVideoFinished(AdvertisingTypes adType) {
          listener.onVideoFinished(getAdSource(), adType);
        }
      });
    } else {
      listener.onOfferUnavailable(this, AdvertisingTypes.INTERSTITIAL);
    }
  }

  @Override
  public void removeAdRevenueListener(AdRevenueListener adRevenueListener) {
    super.removeAdRevenueListener(adRevenueListener);
    advertisingApi.removedRevenueListener(adRevenueListener);
  }

  @Override
  public void removeAllAdRevenueListener() {
    // Unregisters each listener from the AdvertisingApi before the super call clears the local
    // list; in the reverse order there would be nothing left to iterate.
    for (AdRevenueListener listener : adRevenueListeners) {
      advertisingApi.removedRevenueListener(listener);
    }
    super.removeAllAdRevenueListener();
  }

  @Override
  public void requestAd() {
    // When an offer is already available, nothing is sent and no listener is notified; otherwise
    // this adapter is passed as the OfferListener, so the outcome comes back through
    // onOffersAvailable, onOffersError or onOffersNotAvailable.
    if (!isAdAvailable()) {
      advertisingApi.requestAd(this);
    }
  }

  @Override
  public void requestInterstitialAd() {
    if (!isInterstitialAdAvailable()) {
      advertisingApi.requestInterstitialAd(this);
    }
  }

  @Override
  public String getAdSource() {
    return "external";
  }

}
