/*
 * Wraps a native handle so Java login code can report back to native code. Both callbacks pass the
 * same ptr, and equality and hash follow ptr alone, so two wrappers of one handle count as one
 * listener in sets and maps.
 */
package com.ellelin.mobile.api;

/**
 * Forwards the Facebook login outcome to native code, passing ptr back unchanged.
 */
public final class NativeLoginListener implements LoginListener {
    private final long ptr;

    public NativeLoginListener(long ptr) {
        this.ptr = ptr;
    }

    @Override
    public void onSuccess() {
        NativeonSuccess(ptr);
    }

    @Override
    public void onFail() {
        NativeonFail(ptr);
    }

    @Override
    public boolean equals(Object obj) {
        return obj instanceof NativeLoginListener && ptr == ((NativeLoginListener) obj).ptr;
    }

    @Override
    public int hashCode() {
        return Long.hashCode(ptr);
    }

    //Native methods
    public static native void NativeonSuccess(long ptr);
    public static native void NativeonFail(long ptr);
}
