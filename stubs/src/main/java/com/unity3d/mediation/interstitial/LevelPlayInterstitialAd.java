// Stand-in for the ironSource LevelPlay mediation SDK (com.unity3d.mediation), which no registry serves.
package com.unity3d.mediation.interstitial;

import com.unity3d.mediation.FullscreenAd;

public final class LevelPlayInterstitialAd extends FullscreenAd<LevelPlayInterstitialAdListener> {
    public LevelPlayInterstitialAd(String adUnitId) {
        super(adUnitId, "INTERSTITIAL");
    }
}
