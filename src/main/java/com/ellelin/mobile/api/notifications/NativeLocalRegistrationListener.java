/*
 * Forwards local registration results to native code identified by a pointer, running each native
 * call through a RenderingThreadRunner.
 */
package com.ellelin.mobile.api.notifications;

import com.ellelin.mobile.api.LocalRegistrationListener;
import com.ellelin.mobile.utils.RenderingThreadRunner;

final public class NativeLocalRegistrationListener implements LocalRegistrationListener {
    /**
     * Address of the native object that receives the callbacks; it is only passed back, never read
     * here.
     */
    private final long ptr;

    public NativeLocalRegistrationListener(long ptr) {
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
    public void onSuccess() {
        new RenderingThreadRunner().run(new Runnable() {
            @Override
            public void run() {
                NativeonSuccess(ptr);
            }
        });
    }
    /**
     * Listeners wrapping the same pointer are equal and, through hashCode below, hash alike.
     */
    @Override
    public boolean equals(Object o) {
        return o instanceof NativeLocalRegistrationListener
                && ptr == ((NativeLocalRegistrationListener) o).ptr;
    }

    @Override
    public int hashCode() {
        // Folds the high and low 32 bits together like Long.hashCode: a pointer of 0x100000002
        // gives 1 ^ 2 = 3.
        return (int) (ptr ^ (ptr >>> 32));
    }
    public static native void NativeonFail(long ptr);
    public static native void NativeonSuccess(long ptr);
}
