package com.ellelin.mobile.utils.input;

/**
 * Receives the touch, mouse, key, gamepad and back events of the game view.
 */
public interface MotionEventListener {
    void onMotionEvent(MotionEventData motionEventData);
}
