// Stand-in for the ironSource LevelPlay mediation SDK (com.unity3d.mediation), which no registry serves.
package com.unity3d.mediation.interstitial;

import com.unity3d.mediation.FullscreenAdListener;

public interface LevelPlayInterstitialAdListener extends FullscreenAdListener {
}
