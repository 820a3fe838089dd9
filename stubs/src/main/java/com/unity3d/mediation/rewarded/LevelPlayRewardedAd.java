// Stand-in for the ironSource LevelPlay mediation SDK (com.unity3d.mediation), which no registry serves.
package com.unity3d.mediation.rewarded;

import com.unity3d.mediation.FullscreenAd;
import com.unity3d.mediation.LevelPlayAdInfo;

public final class LevelPlayRewardedAd extends FullscreenAd<LevelPlayRewardedAdListener> {
    private final Config config;

    public LevelPlayRewardedAd(String adUnitId) {
        this(adUnitId, new Config.Builder().build());
    }

    public LevelPlayRewardedAd(String adUnitId, Config config) {
        super(adUnitId, "REWARDED");
        this.config = config;
    }

    @Override
    protected void onWatched(LevelPlayRewardedAdListener listener, LevelPlayAdInfo adInfo) {
        // Always one "reward" here, where the real SDK grants the reward set up for the ad unit.
        listener.onAdRewarded(new LevelPlayReward("reward", 1), adInfo);
    }

    public static final class Config {
        /**
         * Stored but unused here; the real SDK applies it as the auction's bid floor.
         */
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
