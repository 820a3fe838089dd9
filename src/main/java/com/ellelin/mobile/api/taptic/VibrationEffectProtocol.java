package com.ellelin.mobile.api.taptic;

/**
 * A decoded vibration effect behind an AndroidVibrationEffectProtocol handle.
 */
public interface VibrationEffectProtocol {
    void play();
}
