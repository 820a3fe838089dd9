/*
 * Connects text input and motion events to one process-wide instance that the handle-based
 * protocol layer uses. initialize creates that instance and registers a supplier with
 * AndroidUserInteractionApiProtocol, so handles that link creates afterwards resolve to it; it
 * must run before any link. Text-input calls pass straight to the soft keyboard taken from
 * NativeApp. Motion events go to a single held listener, which onMotionEvent forwards them to.
 */
package com.ellelin.mobile.api.interaction;

import android.app.Activity;

import com.ellelin.mobile.android.NativeApp;
import com.ellelin.mobile.android.keyboard.AndroidSoftKeyboard;
import com.ellelin.mobile.utils.input.InputListener;
import com.ellelin.mobile.utils.input.MotionEventData;
import com.ellelin.mobile.utils.input.MotionEventListener;

public class AndroidUserInteractionApi implements UserInteractionApiProtocol {
    /**
     * Null until initialize runs, and both getInstance and getProtocol return this field, so they
     * give null before then.
     */
    private static AndroidUserInteractionApi instance = null;
    private final AndroidSoftKeyboard softKeyboard = NativeApp.getSoftKeyboard();
    /**
     * Holds at most one listener. Adding replaces the previous one, and removing clears it
     * only when the passed listener is the one currently held.
     */
    private MotionEventListener motionEventListener;

    public AndroidUserInteractionApi(Activity activity) {
    }

    public static UserInteractionApiProtocol getProtocol() {
        return protocolInstance();
    }

    public static AndroidUserInteractionApi getInstance() {
        return instance;
    }

    public static void initialize(final Activity activity) {
        instance = new AndroidUserInteractionApi(activity);
        // The supplier reads instance on each call rather than capturing it, so a later initialize
        // changes what newly linked handles receive.
        AndroidUserInteractionApiProtocol.initialize( new AndroidUserInteractionApiProtocol.Supplier() {
            @Override
            public UserInteractionApiProtocol get() {
                return protocolInstance();
            }
        });
    }

    private static UserInteractionApiProtocol protocolInstance() {
        return instance;
    }

    @Override
    public void addMotionEventListener(MotionEventListener listener) {
        motionEventListener = listener;
    }

    @Override
    public void addTextInputListener(InputListener listener) {
        softKeyboard.addListener(listener);
    }

    @Override
    public void finishTextInput() {
        softKeyboard.hide();
    }

    public void onMotionEvent(MotionEventData motionEventData) {
        // Reads the field once into a local so that a removal between the null check and the call
        // cannot leave it calling through null.
        MotionEventListener listener = motionEventListener;
        if (listener != null) {
            listener.onMotionEvent(motionEventData);
        }
    }

    @Override
    public void removeMotionEventListener(MotionEventListener listener) {
        // Matching uses equals, so a newly built listener that compares equal to the held one
        // clears it, as the protocol's pointer-keyed wrappers do.
        if (motionEventListener != null && motionEventListener.equals(listener)) {
            motionEventListener = null;
        }
    }

    @Override
    public void removeTextInputListener(InputListener listener) {
        softKeyboard.removeListener(listener);
    }

    @Override
    public void startTextInput(String text, boolean multiline) {
        softKeyboard.show(text, multiline);
    }
}
