/*
 * Passes BillingListener events to native code: each callback hands the stored ptr and its
 * arguments to the matching static native method. Java only stores and passes ptr, never reads it.
 * Two instances are equal when they hold the same ptr.
 */
package com.ellelin.mobile.api.billing;

public final class NativeBillingListener implements BillingListener {

    private final long ptr;

    public NativeBillingListener(final long ptr) {
        this.ptr = ptr;
    }

    @Override
    public void onBillingServicePurchaseFinished(String inAppId, String originalJson, String signature) {
        NativeonBillingServicePurchaseFinished(ptr, inAppId, originalJson, signature);
    }

    @Override
    public void onFailure(String message) {
        NativeonFailure(ptr, message);
    }

    @Override
    public void onPurchaseFlowFinished(String[] info) {
        NativeonPurchaseFlowFinished(ptr, info);
    }

    @Override
    public boolean equals(Object obj) {
        // Equality depends only on ptr, so two wrappers built from the same value count as the
        // same listener.
        return obj instanceof NativeBillingListener && ptr == ((NativeBillingListener) obj).ptr;
    }

    public static native void NativeonBillingServicePurchaseFinished(long ptr, String inAppId, String originalJson, String signature);
    public static native void NativeonFailure(long ptr, String message);
    public static native void NativeonPurchaseFlowFinished(long ptr, String[] info);

}
