// Stand-in for the Tapjoy offerwall SDK (com.tapjoy), which no registry serves.
package com.tapjoy;

/**
 * A named offerwall placement: requesting needs a connected SDK and always finds content; showing
 * opens and dismisses the (empty) offerwall at once.
 */
public final class TJPlacement {
    private final String name;
    private final TJPlacementListener listener;
    private volatile boolean contentReady;

    TJPlacement(String name, TJPlacementListener listener) {
        this.name = name;
        this.listener = listener;
    }

    public String getName() {
        return name;
    }

    public void requestContent() {
        Tapjoy.post(() -> {
            if (!Tapjoy.isConnected()) {
                listener.onRequestFailure(this, new TJError(TJError.CODE_NOT_CONNECTED, "Tapjoy is not connected"));
                return;
            }
            contentReady = true;
            listener.onRequestSuccess(this);
            listener.onContentReady(this);
        });
    }

    public boolean isContentAvailable() {
        return contentReady;
    }

    public boolean isContentReady() {
        return contentReady;
    }

    public void showContent() {
        Tapjoy.post(() -> {
            if (!contentReady) {
                return;
            }
            contentReady = false;
            listener.onContentShow(this);
            listener.onContentDismiss(this);
        });
    }
}
