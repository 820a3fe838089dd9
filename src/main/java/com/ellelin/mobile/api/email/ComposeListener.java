package com.ellelin.mobile.api.email;

import com.ellelin.mobile.utils.RenderingThreadRunner;

/**
 * Built by native code around its callback pointer and passed to AndroidEmailApi.compose. Tells
 * native code, on the rendering thread, whether a mail app was opened with the composed mail.
 */
public final class ComposeListener {
    private final long pointer;

    public ComposeListener(long pointer) {
        this.pointer = pointer;
    }

    public void onComposeFinished(final boolean opened) {
        new RenderingThreadRunner().run(new Runnable() {
            @Override
            public void run() {
                ComposeListener_onComposeFinished(pointer, opened);
            }
        });
    }

    public static native void ComposeListener_onComposeFinished(long pointer, boolean opened);
}
