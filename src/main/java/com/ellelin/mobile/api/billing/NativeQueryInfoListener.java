/*
 * Passes QueryInfoListener events to static native methods, with the stored ptr as the first
 * argument. Two instances holding the same ptr are equal, whatever else differs.
 */
package com.ellelin.mobile.api.billing;

public final class NativeQueryInfoListener implements QueryInfoListener {

    private final long ptr;

    public NativeQueryInfoListener(final long ptr) {
        this.ptr = ptr;
    }

    @Override
    public void onFailure(String message) {
        NativeonFailure(ptr, message);
    }

    @Override
    public void onQueryInAppDetails(String[] products) {
        NativeonQueryInAppDetails(ptr, products);
    }

    @Override
    public boolean equals(Object obj) {
        return obj instanceof NativeQueryInfoListener && ptr == ((NativeQueryInfoListener) obj).ptr;
    }

    public static native void NativeonFailure(long ptr, String message);
    public static native void NativeonQueryInAppDetails(long ptr, String[] products);

}
