package com.ellelin.mobile.api.popups;

import com.ellelin.mobile.utils.RenderingThreadRunner;

/**
 * Built by native code around its callback pointer and passed to AndroidPopupBuilderApi.show.
 * The pressed button goes back to native code on the rendering thread.
 */
public final class PopupButtonsHandler {
    private final long pointer;

    public PopupButtonsHandler(long pointer) {
        this.pointer = pointer;
    }

    public void onConfirm() {
        new RenderingThreadRunner().run(new Runnable() {
            @Override
            public void run() {
                PopupButtonsHandler_onConfirm(pointer);
            }
        });
    }

    public void onDismiss() {
        new RenderingThreadRunner().run(new Runnable() {
            @Override
            public void run() {
                PopupButtonsHandler_onDismiss(pointer);
            }
        });
    }

    public static native void PopupButtonsHandler_onConfirm(long pointer);

    public static native void PopupButtonsHandler_onDismiss(long pointer);
}
