package com.ellelin.mobile.api.social;

/**
 * Forwards the sign-in outcome to native code, passing ptr back unchanged.
 */
public final class NativeSignInListener implements SignInListener {
    private final long ptr;

    public NativeSignInListener(long ptr) {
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

    /**
     * Two listeners are equal when they hold the same ptr, so a repeated sign-in with the same
     * native listener is kept once.
     */
    @Override
    public boolean equals(Object obj) {
        return obj instanceof NativeSignInListener && ptr == ((NativeSignInListener) obj).ptr;
    }

    @Override
    public int hashCode() {
        return Long.hashCode(ptr);
    }

    //Native methods
    public static native void NativeonSuccess(long ptr);
    public static native void NativeonFail(long ptr);
}
