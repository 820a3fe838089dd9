// Stand-in for the ironSource LevelPlay mediation SDK (com.unity3d.mediation), which no registry serves.
package com.unity3d.mediation;

import android.app.Activity;

import java.util.UUID;

/**
 * Load and show of the stand-in's full-screen formats. Loading needs LevelPlay.init first and
 * always fills; showing needs a loaded ad, reports the impression (revenue 0) and closes at once.
 */
public abstract class FullscreenAd<L extends FullscreenAdListener> {
    private final String adId = UUID.randomUUID().toString();
    private final String adUnitId;
    private final String adFormat;
    private volatile LevelPlayAdInfo loadedAd;
    private L listener;

    protected FullscreenAd(String adUnitId, String adFormat) {
        this.adUnitId = adUnitId;
        this.adFormat = adFormat;
    }

    public void setListener(L listener) {
        this.listener = listener;
    }

    public boolean isAdReady() {
        return loadedAd != null;
    }

    public void loadAd() {
        LevelPlay.post(() -> {
            if (!LevelPlay.isInitialized()) {
                listener.onAdLoadFailed(new LevelPlayAdError(adId, adUnitId, LevelPlayAdError.ERROR_CODE_INIT_FAILED, "LevelPlay is not initialized"));
                return;
            }
            LevelPlayAdInfo adInfo = new LevelPlayAdInfo(adId, adUnitId, adFormat, UUID.randomUUID().toString(), null);
            loadedAd = adInfo;
            listener.onAdLoaded(adInfo);
        });
    }

    public void showAd(Activity activity, String placementName) {
        LevelPlay.post(() -> {
            LevelPlayAdInfo adInfo = loadedAd;
            if (adInfo == null) {
                listener.onAdDisplayFailed(new LevelPlayAdError(adId, adUnitId, LevelPlayAdError.ERROR_CODE_NO_AD_TO_SHOW, "No ads to show"), null);
                return;
            }
            loadedAd = null;
            adInfo = adInfo.withPlacement(placementName);
            listener.onAdDisplayed(adInfo);
            LevelPlay.reportImpression(adInfo);
            onWatched(listener, adInfo);
            listener.onAdClosed(adInfo);
        });
    }

    /**
     * The ad ran to its end (the rewarded format grants its reward here).
     */
    protected void onWatched(L listener, LevelPlayAdInfo adInfo) {
    }
}
