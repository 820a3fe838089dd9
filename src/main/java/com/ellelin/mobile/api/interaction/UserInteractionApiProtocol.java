package com.ellelin.mobile.api.interaction;

import com.ellelin.mobile.utils.input.InputListener;
import com.ellelin.mobile.utils.input.MotionEventListener;

/**
 * Input the engine reaches through AndroidUserInteractionApiProtocol handles: the game view's
 * motion events and the soft keyboard's text input.
 */
public interface UserInteractionApiProtocol {
    void addMotionEventListener(MotionEventListener listener);

    void removeMotionEventListener(MotionEventListener listener);

    void addTextInputListener(InputListener listener);

    void removeTextInputListener(InputListener listener);

    void startTextInput(String text, boolean multiline);

    void finishTextInput();
}
