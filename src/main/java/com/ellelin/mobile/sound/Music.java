package com.ellelin.mobile.sound;

/**
 * A music track the engine plays.
 */
public interface Music {
    void play();

    void playLooped();

    void stop();

    void setVolume(float left, float right);

    void destroy();
}
