/*
 * Adapts PolicySettingsListener to native code identified by a long handle. Each callback is
 * wrapped in a Runnable, handed to a new RenderingThreadRunner, and forwarded to a static native
 * method with the handle as its first argument.
 */
package com.ellelin.mobile.policy;

import com.ellelin.mobile.utils.RenderingThreadRunner;

public final class NativePolicySettingsListener implements PolicySettingsListener {
    private final long ptr;

    public NativePolicySettingsListener(long ptr) {
        this.ptr = ptr;
    }

    @Override
    public void onClose(final boolean appsflyer, final boolean fyber) {
        (new RenderingThreadRunner()).run(new Runnable() {
            @Override
            public void run() {
                NativeonClose(ptr, appsflyer, fyber);
            }
        });
    }

    @Override
    public void onRemoveDataRequest() {
        (new RenderingThreadRunner()).run(new Runnable() {
            @Override
            public void run() {
                NativeonRemoveDataRequest(ptr);
            }
        });
    }

    /**
     * Equality and hash use only the handle, so two wrappers around the same pointer are
     * interchangeable as keys.
     */
    @Override
    public boolean equals(Object obj) {
        return obj instanceof NativePolicySettingsListener && ptr == ((NativePolicySettingsListener) obj).ptr;
    }

    @Override
    public int hashCode() {
        return Long.hashCode(ptr);
    }

    public native static void NativeonClose(long listener, boolean appsflyer, boolean fyber);

    public native static void NativeonRemoveDataRequest(long listener);
}
