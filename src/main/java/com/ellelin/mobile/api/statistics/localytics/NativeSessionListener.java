/*
 * Forwards Localytics session callbacks to native code by passing the long it was built with to
 * static native methods. equals and hashCode depend only on that long, so two wrappers built with
 * the same value act as one listener in hash-based collections.
 */
package com.ellelin.mobile.api.statistics.localytics;

public final class NativeSessionListener implements SessionListener {
    /**
     * Never read on the Java side except to pass to the native methods and compare in equals and
     * hashCode.
     */
    private final long ptr;

    public NativeSessionListener(long ptr){
        this.ptr = ptr;
    }

    @Override
    public void onSessionDidOpen() {
        NativeonSessionDidOpen(ptr);
    }

    @Override
    public void onSessionWillClose() {
        NativeonSessionWillClose(ptr);
    }

    @Override
    public void onSessionWillOpen(boolean isFirst) {
        NativeonSessionWillOpen(ptr, isFirst);
    }

    /**
     * Two listeners are equal when they hold the same ptr.
     */
    @Override
    public boolean equals(Object obj) {
        return obj instanceof NativeSessionListener && ptr == (((NativeSessionListener)obj).ptr);
    }

    @Override
    public int hashCode() {
        return Long.hashCode(ptr);
    }

    //Native methods
    public static native void NativeonSessionDidOpen(long ptr);
    public static native void NativeonSessionWillClose(long ptr);
    public static native void NativeonSessionWillOpen(long ptr, boolean isFirst);
}
