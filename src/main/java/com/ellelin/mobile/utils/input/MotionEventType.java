package com.ellelin.mobile.utils.input;

/**
 * Kind of a MotionEventData. The ordinal is what native code receives.
 */
public enum MotionEventType {
    POINTER_DOWN,
    POINTER_UP,
    POINTER_MOVE,
    NEXT_POINTER_DOWN,
    NEXT_POINTER_UP,
    CANCEL,
    MOUSE_MOVE,
    SCROLL,
    PRESSED_KEY,
    RELEASED_KEY,
    BUTTON_BACK,
    GAMEPAD_AXIS
}
