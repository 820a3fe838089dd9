package com.ellelin.mobile.api.device;

/**
 * Device or interface orientation. The ordinal crosses to native code. LANDSCAPE_LEFT is the
 * device turned counter-clockwise (its right side up), LANDSCAPE_RIGHT turned clockwise.
 */
public enum Orientation {
    UNKNOWN,
    PORTRAIT,
    PORTRAIT_UPSIDE_DOWN,
    LANDSCAPE_LEFT,
    LANDSCAPE_RIGHT
}
