package com.ellelin.mobile.api;

/**
 * Forwards Facebook profile changes to native code, passing ptr back unchanged. Equal ptrs make
 * equal listeners, so removeListener with a new wrapper drops the one added.
 */
public final class NativeProfileListener implements ProfileListener {
    private final long ptr;

    public NativeProfileListener(long ptr) {
        this.ptr = ptr;
    }

    @Override
    public void onChanged() {
        NativeonChanged(ptr);
    }

    @Override
    public boolean equals(Object obj) {
        return obj instanceof NativeProfileListener && ptr == ((NativeProfileListener) obj).ptr;
    }

    @Override
    public int hashCode() {
        return Long.hashCode(ptr);
    }

    //Native methods
    public static native void NativeonChanged(long ptr);
}
