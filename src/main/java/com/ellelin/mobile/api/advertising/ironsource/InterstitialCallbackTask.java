/*
 * Defers a no-argument InterstitialAdListener callback into a Runnable: kind 1 runs
 * handleAdInfoChanged, kind 0 runs handleAdClosed, and any other value runs handleAdLoaded, so
 * creators must use these codes.
 */
package com.ellelin.mobile.api.advertising.ironsource;

public final class InterstitialCallbackTask implements Runnable {

    public final int kind;
    public final InterstitialAdListener listener;

    public InterstitialCallbackTask(InterstitialAdListener listener, int kind) {
        this.kind = kind;
        this.listener = listener;
    }

    @Override
    public final void run() {
        switch (kind) {
            case 1:
                listener.handleAdInfoChanged();
                break;
            case 0:
                listener.handleAdClosed();
                break;
            default:
                listener.handleAdLoaded();
                break;
        }
    }
}
