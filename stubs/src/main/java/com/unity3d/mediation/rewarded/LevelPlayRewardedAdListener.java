// Stand-in for the ironSource LevelPlay mediation SDK (com.unity3d.mediation), which no registry serves.
package com.unity3d.mediation.rewarded;

import com.unity3d.mediation.FullscreenAdListener;
import com.unity3d.mediation.LevelPlayAdInfo;

public interface LevelPlayRewardedAdListener extends FullscreenAdListener {
    void onAdRewarded(LevelPlayReward reward, LevelPlayAdInfo adInfo);
}
