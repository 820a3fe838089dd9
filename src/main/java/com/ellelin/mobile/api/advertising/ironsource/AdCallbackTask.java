/*
 * Runs one deferred callback chosen by kind: kind 1 reports a load failure and kind 0 a display
 * failure to an InterstitialAdListener, and any other kind passes impression data to AdRevenue
 * listeners.
 */
package com.ellelin.mobile.api.advertising.ironsource;

import com.unity3d.mediation.LevelPlayAdError;
import com.ellelin.mobile.api.advertising.ImpressionLevelData;

public final class AdCallbackTask implements Runnable {

    public final int kind;
    public final Object target;
    public final Object arg;

    public AdCallbackTask(int kind, Object target, Object arg) {
        this.kind = kind;
        this.target = target;
        this.arg = arg;
    }

    @Override
    public final void run() {
        // target and arg are cast according to kind, so a pair that does not match its kind throws
        // ClassCastException here.
        switch (kind) {
            case 1:
                ((InterstitialAdListener) target).handleAdLoadFailed((LevelPlayAdError) arg);
                break;
            case 0:
                ((InterstitialAdListener) target).handleAdDisplayFailed((LevelPlayAdError) arg);
                break;
            default:
                ((AdRevenue) target).notifyListeners((ImpressionLevelData) arg);
                break;
        }
    }
}
