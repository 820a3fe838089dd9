// Stand-in for the ironSource LevelPlay mediation SDK (com.unity3d.mediation), which no registry serves.
package com.unity3d.mediation.interstitial;

import com.unity3d.mediation.FullscreenAd;
import com.unity3d.mediation.LevelPlayAdError;
import com.unity3d.mediation.LevelPlayAdInfo;

public final class LevelPlayInterstitialAd extends FullscreenAd {
    private LevelPlayInterstitialAdListener listener;

    public LevelPlayInterstitialAd(String adUnitId) {
        super(adUnitId, "INTERSTITIAL");
    }

    public void setListener(LevelPlayInterstitialAdListener listener) {
        this.listener = listener;
    }

    @Override
    protected void onLoaded(LevelPlayAdInfo adInfo) {
        listener.onAdLoaded(adInfo);
    }

    @Override
    protected void onLoadFailed(LevelPlayAdError error) {
        listener.onAdLoadFailed(error);
    }

    @Override
    protected void onDisplayed(LevelPlayAdInfo adInfo) {
        listener.onAdDisplayed(adInfo);
    }

    @Override
    protected void onDisplayFailed(LevelPlayAdError error, LevelPlayAdInfo adInfo) {
        listener.onAdDisplayFailed(error, adInfo);
    }

    @Override
    protected void onClosed(LevelPlayAdInfo adInfo) {
        listener.onAdClosed(adInfo);
    }
}
