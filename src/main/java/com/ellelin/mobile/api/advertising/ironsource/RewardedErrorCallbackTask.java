/*
 * Carries a LevelPlay error with a RewardedAdListener into a Runnable: kind 0 runs the
 * display-failure handler, and any other kind (onAdLoadFailed passes 1) runs the load-failure
 * handler, so only kind 0 reaches video listeners.
 */
package com.ellelin.mobile.api.advertising.ironsource;

import com.unity3d.mediation.LevelPlayAdError;

public final class RewardedErrorCallbackTask implements Runnable {

    public final int kind;
    public final RewardedAdListener listener;
    public final LevelPlayAdError error;

    public RewardedErrorCallbackTask(RewardedAdListener listener, LevelPlayAdError error, int kind) {
        this.kind = kind;
        this.listener = listener;
        this.error = error;
    }

    @Override
    public final void run() {
        switch (kind) {
            case 0:
                RewardedAdListener.dispatchAdDisplayFailed(listener, error);
                break;
            default:
                RewardedAdListener.dispatchAdLoadFailed(listener, error);
                break;
        }
    }
}
