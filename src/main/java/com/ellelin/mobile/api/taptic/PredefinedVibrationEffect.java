package com.ellelin.mobile.api.taptic;

/**
 * The ordinal is the effect's first byte from native code (BaseAndroidTapticApi.get).
 */
public enum PredefinedVibrationEffect {
    SUCCESS,
    WARNING,
    ERROR,
    SOFT,
    RIGID,
    LIGHT,
    MEDIUM,
    HEAVY,
    TICK
}
