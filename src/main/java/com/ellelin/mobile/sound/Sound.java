package com.ellelin.mobile.sound;

/**
 * A loaded sound effect the engine plays.
 */
public interface Sound {
    PlayingSound play();

    PlayingSound repeat(int count);

    void destroy();
}
