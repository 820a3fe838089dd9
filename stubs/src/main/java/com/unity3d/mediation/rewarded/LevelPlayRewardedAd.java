// Stand-in for the ironSource LevelPlay mediation SDK (com.unity3d.mediation), which no registry serves.
package com.unity3d.mediation.rewarded;

import com.unity3d.mediation.FullscreenAd;
import com.unity3d.mediation.LevelPlayAdError;
import com.unity3d.mediation.LevelPlayAdInfo;

public final class LevelPlayRewardedAd extends FullscreenAd {
    private final Config config;
    private LevelPlayRewardedAdListener listener;

    public LevelPlayRewardedAd(String adUnitId) {
        this(adUnitId, new Config.Builder().build());
    }

    public LevelPlayRewardedAd(String adUnitId, Config config) {
        super(adUnitId, "REWARDED");
        this.config = config;
    }

    public void setListener(LevelPlayRewardedAdListener listener) {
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
    protected void onWatched(LevelPlayAdInfo adInfo) {
        listener.onAdRewarded(new LevelPlayReward("reward", 1), adInfo);
    }

    @Override
    protected void onClosed(LevelPlayAdInfo adInfo) {
        listener.onAdClosed(adInfo);
    }

    public static final class Config {
        private final Double bidFloor;

        private Config(Double bidFloor) {
            this.bidFloor = bidFloor;
        }

        public static final class Builder {
            private Double bidFloor;

            public Builder setBidFloor(double bidFloor) {
                this.bidFloor = bidFloor;
                return this;
            }

            public Config build() {
                return new Config(bidFloor);
            }
        }
    }
}
