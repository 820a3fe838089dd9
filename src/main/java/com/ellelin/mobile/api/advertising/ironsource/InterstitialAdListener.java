/*
 * Connects LevelPlay interstitial callbacks to the plugin's listeners. Load results go to the
 * pending offer listeners and display outcomes go to the pending video listeners. Each set is
 * cleared right after it is notified. SDK callbacks store any mapped AdInfo at once on their own
 * thread, then move the notifications to the rendering thread. Load error code 627 is dropped.
 * Code 509 is reported as no offers rather than as an error.
 */
package com.ellelin.mobile.api.advertising.ironsource;

import com.unity3d.mediation.LevelPlayAdError;
import com.unity3d.mediation.LevelPlayAdInfo;
import com.unity3d.mediation.interstitial.LevelPlayInterstitialAdListener;
import com.ellelin.mobile.api.advertising.AdInfo;
import com.ellelin.mobile.api.advertising.AdvertisingError;
import com.ellelin.mobile.api.advertising.AdvertisingTypes;
import com.ellelin.mobile.api.advertising.OfferListener;
import com.ellelin.mobile.api.advertising.VideoListener;

final class InterstitialAdListener extends BaseAdListener implements LevelPlayInterstitialAdListener {

    public InterstitialAdListener(LevelPlayErrorMapper errorMapper,
                                  InternalListener internalListener) {
        super(errorMapper, internalListener);
    }

    @Override
    public void onAdClosed(LevelPlayAdInfo adInfo) {
        // Closing the ad is reported as onVideoFinished, because onAdDisplayed sends nothing.
        runOnRenderingThread(() -> handleAdClosed());
    }

    void handleAdClosed() {
        for (VideoListener videoListener : showVideoSet) {
            videoListener.onVideoFinished(AdvertisingTypes.INTERSTITIAL);
        }
        // Clearing the set means a video listener hears about only one show. It must be added
        // again before the next show.
        showVideoSet.clear();
    }

    @Override
    public void onAdDisplayFailed(LevelPlayAdError error, LevelPlayAdInfo adInfo) {
        IronSourceSdk.LOG.debug("onInterstitialAdShowFailed: " + error);
        runOnRenderingThread(() -> handleAdDisplayFailed(error));
    }

    void handleAdDisplayFailed(LevelPlayAdError error) {
        // The flag is false for display failures and true for load failures in handleAdLoadFailed.
        final AdvertisingError advertisingError = errorMapper.map(error, false, AdvertisingTypes.INTERSTITIAL);
        for (VideoListener videoListener : showVideoSet) {
            videoListener.onVideoError(advertisingError, error.toString(), AdvertisingTypes.INTERSTITIAL);
        }
        showVideoSet.clear();
    }

    @Override
    public void onAdDisplayed(LevelPlayAdInfo adInfo) {

    }

    @Override
    public void onAdInfoChanged(LevelPlayAdInfo adInfo) {
        // The value is stored before switching threads. If another load or info change overwrites
        // it first, the handler reads the newer AdInfo.
        this.lastLoadedAdInfo = mapAdInfo(adInfo);
        runOnRenderingThread(() -> handleAdInfoChanged());
    }

    void handleAdInfoChanged() {
        final AdInfo adInfo = lastLoadedAdInfo;
        if (adInfo != null) {
            internalListener.onAdInfoChanged(adInfo);
        }
    }

    @Override
    public void onAdLoadFailed(LevelPlayAdError error) {
        // The early return happens before the thread switch, so pending offer listeners are
        // neither notified nor cleared. They stay waiting for a later load result.
        if (error.getErrorCode() == 627) {
            // This load failure is not forwarded to the offer listeners.
            return;
        }

        runOnRenderingThread(() -> handleAdLoadFailed(error));
    }

    @Override
    public void onAdLoaded(LevelPlayAdInfo adInfo) {
        this.lastLoadedAdInfo = mapAdInfo(adInfo);
        runOnRenderingThread(() -> handleAdLoaded());
    }

    void handleAdLoaded() {
        // The internal listener is called only when the AdInfo is non-null. The offer listeners
        // below are notified either way, with the same value.
        final AdInfo adInfo = lastLoadedAdInfo;
        if (adInfo != null) {
            internalListener.onAdLoaded(adInfo);
        }

        for (OfferListener offerListener : askOffersSet) {
            offerListener.onOffersAvailable(AdvertisingTypes.INTERSTITIAL, adInfo);
        }
        askOffersSet.clear();
    }

    void handleAdLoadFailed(LevelPlayAdError error) {
        // This code is reported as no offers available rather than as an error.
        if (error.getErrorCode() == 509) {
            for (OfferListener offerListener : askOffersSet) {
                offerListener.onOffersNotAvailable(AdvertisingTypes.INTERSTITIAL);
            }
        } else {
            // Code 509 never reaches this branch. Every other code is mapped with the load flag
            // set to true and reported together with the SDK's error message.
            final AdvertisingError advertisingError = errorMapper.map(error, true, AdvertisingTypes.INTERSTITIAL);
            for (OfferListener offerListener : askOffersSet) {
                offerListener.onOffersError(advertisingError, error.getErrorMessage(), AdvertisingTypes.INTERSTITIAL);
            }
        }
        // Cleared on both branches, so an offer listener receives exactly one answer for each
        // registration.
        askOffersSet.clear();
    }
}
