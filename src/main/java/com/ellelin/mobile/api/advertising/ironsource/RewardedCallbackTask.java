/*
 * Wraps one RewardedAdListener notification in a Runnable: kind 1 dispatches a load, kind 0 an
 * info change, and any other kind (onAdClosed passes 2) a close.
 */
package com.ellelin.mobile.api.advertising.ironsource;

public final class RewardedCallbackTask implements Runnable {

    public final int kind;
    public final RewardedAdListener listener;

    public RewardedCallbackTask(RewardedAdListener listener, int kind) {
        this.kind = kind;
        this.listener = listener;
    }

    @Override
    public final void run() {
        switch (kind) {
            case 1:
                RewardedAdListener.dispatchAdLoaded(listener);
                break;
            case 0:
                RewardedAdListener.dispatchAdInfoChanged(listener);
                break;
            default:
                RewardedAdListener.dispatchAdClosed(listener);
                break;
        }
    }
}
