/*
 * A sound effect handle: id is the alias that AndroidSoundPlayer maps to a SoundPool sample, and
 * each play or repeat returns a fresh AndroidPlayingSound for the stream it started.
 */
package com.ellelin.mobile.android.sound;

import com.ellelin.mobile.sound.PlayingSound;
import com.ellelin.mobile.sound.Sound;

public class AndroidSound implements Sound {

    /**
     * Shared no-op sound whose play and repeat both return the same silent PlayingSound.
     */
    static AndroidSound STUB = new AndroidSound() {

        private PlayingSound sound = new PlayingSound() {

            @Override
            public void setPriority(int priority) {
            }

            @Override
            public void setVolume(float left, float right) {
            }

            @Override
            public void stop() {
            }
        };

        @Override
        public PlayingSound play() {
            return sound;
        }

        @Override
        public PlayingSound repeat(int count) {
            return sound;
        }

        @Override
        public void destroy() {
        }
    };

    private AndroidSoundPlayer androidSoundPlayer;
    /**
     * Alias key into the player's mapping, not a SoundPool stream id.
     */
    int id;

    AndroidSound(AndroidSoundPlayer androidSoundPlayer, int streamId) {
        this.androidSoundPlayer = androidSoundPlayer;
        this.id = streamId;
    }

    private AndroidSound() {
    }

    @Override
    public PlayingSound play() {
        int streamId = androidSoundPlayer.playSound(id, 0, 0);
        return new AndroidPlayingSound(androidSoundPlayer, streamId, this);
    }

    @Override
    public void destroy() {
        androidSoundPlayer.unloadSound(id);
    }

    @Override
    public PlayingSound repeat(int count) {
        // count goes to SoundPool as the loop count, so 0 plays once, 2 plays three times and -1
        // loops until stopped.
        int streamId = androidSoundPlayer.playSound(id, 0, count);
        return new AndroidPlayingSound(androidSoundPlayer, streamId, this);
    }
}
