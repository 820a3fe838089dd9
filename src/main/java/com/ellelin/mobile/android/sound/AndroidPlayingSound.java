/*
 * Wraps one SoundPool stream id returned by a play call and forwards volume, priority and stop to
 * the owning AndroidSoundPlayer by that id; the AndroidSound it came from is kept only for tag().
 */
package com.ellelin.mobile.android.sound;

import com.ellelin.mobile.sound.PlayingSound;

class AndroidPlayingSound implements PlayingSound {
    private AndroidSoundPlayer androidSoundPlayer;
    /**
     * Zero when the player was paused at play time, and -1 when play threw.
     */
    private final int streamId;
    private final AndroidSound sound;

    public AndroidPlayingSound(AndroidSoundPlayer androidSoundPlayer, int streamId, AndroidSound sound) {
        this.androidSoundPlayer = androidSoundPlayer;
        this.streamId = streamId;
        this.sound = sound;
    }

    @Override
    public void setVolume(float left, float right) {
        androidSoundPlayer.setVolume(streamId, left, right);
    }

    private String tag() {
        return "PlayingSound stream=" + streamId + ", sound=" + sound.id;
    }

    @Override
    public void setPriority(int priority) {
        androidSoundPlayer.setPriority(streamId, priority);
    }

    @Override
    public void stop() {
        androidSoundPlayer.stop(streamId);
    }

    public int getStreamId() {
        return streamId;
    }
}
