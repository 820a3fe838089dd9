package com.ellelin.mobile.api.taptic;

/**
 * Haptic presets the engine plays through AndroidTapticApiProtocol handles.
 */
public interface TapticApiProtocol {
    void success();

    void warning();

    void error();

    void light();

    void medium();

    void heavy();

    void selection();
}
