/*
 * Forwards remote registration results, including the token on success, to native code identified
 * by a pointer, with each native call run through a RenderingThreadRunner.
 */
package com.ellelin.mobile.api.notifications;

import com.ellelin.mobile.utils.RenderingThreadRunner;

final public class NativeRemoteRegistrationListener implements RemoteRegistrationListener {

    private final long ptr;

    public NativeRemoteRegistrationListener(long ptr) {
        this.ptr = ptr;
    }

    @Override
    public void onFail() {
        new RenderingThreadRunner().run(new Runnable() {
            @Override
            public void run() {
                NativeonFail(ptr);
            }
        });
    }

    @Override
    public void onSuccess(final String token) {
        new RenderingThreadRunner().run(new Runnable() {
            @Override
            public void run() {
                NativeonSuccess(ptr, token);
            }
        });
    }
    @Override
    public boolean equals(Object o) {
        if (!(o instanceof NativeRemoteRegistrationListener)) {
            return false;
        }
        // Equality depends only on the pointer, matching hashCode below.
        return ptr == ((NativeRemoteRegistrationListener) o).ptr;
    }
    @Override
    public int hashCode() {
        // Folds the upper 32 bits onto the lower ones: a pointer of 0x300000001 gives 3 ^ 1 = 2.
        return (int) (ptr ^ (ptr >>> 32));
    }
    public static native void NativeonFail(long ptr);
    public static native void NativeonSuccess(long ptr, String token);
}
