/*
 * Plays one background music track at a time from asset file descriptors through a single Android
 * MediaPlayer. Each AndroidMusic handle from loadMusic calls back into the synchronized outer
 * methods, which own the shared player, the current music and the flags that defer playback:
 * playOnPrepared waits for asynchronous preparation, and suspended with playOnResume hold a start
 * until the app returns. Looping is done by restarting in onCompletion, not by MediaPlayer
 * looping. onSuspend releases the player and onResume only clears the flag, so a deferred start
 * happens on a later onUnpause.
 */
package com.ellelin.mobile.android.sound;

import android.content.res.AssetFileDescriptor;
import android.content.res.AssetManager;
import android.media.AudioAttributes;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Build;

import com.ellelin.mobile.sound.Music;

public class AndroidMusicPlayer implements MediaPlayer.OnCompletionListener,
        MediaPlayer.OnErrorListener, MediaPlayer.OnPreparedListener {

    /**
     * Returned by loadMusic when the asset cannot be opened as a descriptor, so callers get a
     * Music whose calls do nothing instead of null.
     */
    private static final Music stubMusic = new Music() {

        @Override
        public void destroy() {
        }

        @Override
        public void play() {
        }

        @Override
        public void playLooped() {
        }

        @Override
        public void setVolume(float left, float right) {
        }

        @Override
        public void stop() {
        }
    };

    private boolean looped;
    private boolean suspended = false;
    private boolean playOnResume = false;
    private boolean playOnPrepared = false;
    /**
     * The handle last passed to playMusic; stop clears it, while completion and errors leave it
     * set, so isPlaying stays true after a track ends.
     */
    private AndroidMusic music;
    private MediaPlayer player;
    private final AssetManager assets;

    public AndroidMusicPlayer(AssetManager assets) {
        this.assets = assets;
    }

    /**
     * Identity check against the current handle, so a handle's setVolume reaches the player only
     * while it is the current music.
     */
    private boolean isPlaying(AndroidMusic music) {
        return this.music == music;
    }

    public Music loadMusic(final String filename) {
        try {
            // openFd fails for missing assets and for assets stored compressed in the package;
            // either case yields stubMusic.
            return new AndroidMusic(assets.openFd(filename));
        } catch (Exception e) {
            return stubMusic;
        }
    }

    private synchronized void playMusic(AndroidMusic music, boolean looping) {
        // Releases any previous player so the new track gets a fresh MediaPlayer from start().
        stop(); // Call on a previously playing music object.
        this.looped = looping;
        this.music = music;
        start();
        // Applies the handle's stored volume; while playback is deferred by suspension there is no
        // player yet, so this call does nothing.
        setVolume(music.volumeLeft, music.volumeRight);
    }

    public void setVolume(float l, float r) {
        MediaPlayer player = this.player;
        if (player != null) {
            try {
                player.setVolume(l, r);
            } catch (Exception e) {
                // Ignored
            }
        }
    }

    /**
     * The argument is not compared with the current music, so stop() on any handle ends whatever
     * is playing.
     */
    private synchronized void stopMusic(AndroidMusic music) {
        stop();
    }

    /**
     * Reset before release returns the player to idle; player becomes null even if either call
     * throws, which start and onUnpause read as the sign to build a new one.
     */
    private void releasePlayer() {
        if (player != null) {
            try {
                player.reset();
                player.release();
            } catch (Exception e) {
                // Ignored
            }
            player = null;
        }
    }

    private void createPlayer() {
        try {
            player = new MediaPlayer();
            // Plays only the descriptor's byte range, so an asset inside the package file is read
            // from its offset and length.
            player.setDataSource(this.music.fd.getFileDescriptor(),
                    this.music.fd.getStartOffset(),
                    this.music.fd.getLength());
            // Kept off so each finished pass reaches onCompletion, where looped decides whether to
            // restart.
            player.setLooping(false);
            player.setOnCompletionListener(this);
            player.setOnErrorListener(this);
            player.setOnPreparedListener(this);
            // AudioAttributes is used from API 26 here; older versions fall back to the deprecated
            // stream type.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                player.setAudioAttributes(new AudioAttributes.Builder()
                        .setUsage(AudioAttributes.USAGE_GAME)
                        .setContentType(AudioAttributes.CONTENT_TYPE_MUSIC)
                        .build());
            } else {
                //noinspection deprecation
                player.setAudioStreamType(AudioManager.STREAM_MUSIC);
            }
        } catch (Exception e) {
            // A failed setup leaves player null.
            releasePlayer();
        }
    }

    /**
     * Three cases: while suspended it only records that playback should begin on return; with no
     * player it builds one and prepares it asynchronously, with onPrepared doing the actual start;
     * with an existing player it rewinds and restarts it.
     */
    private synchronized void start() {
        try {
            if (suspended) {
                playOnResume = true;
            } else if (player == null) {
                createPlayer();
                playOnPrepared = true;
                player.prepareAsync();
            } else {
                player.seekTo(0);
                player.start();
            }
        } catch (Exception e) {
            // Ignored
        }
    }

    /**
     * Clears the current music first; while suspended there is no player, so only the pending
     * resume is cancelled. playOnPrepared is reset so a preparation still in flight does not start
     * playback.
     */
    private synchronized void stop() {
        try {
            music = null;
            if (suspended) {
                playOnResume = false;
            } else if (player != null) {
                releasePlayer();
            }
            playOnPrepared = false;
        } catch (Exception e) {
            // Ignored
        }
    }

    /**
     * Pauses without releasing and drops both pending starts, so a preparation finishing now does
     * not start playback.
     */
    public synchronized void onPause() {
        try {
            playOnPrepared = false;
            playOnResume = false;
            if (player != null) {
                player.pause();
            }
        } catch (Exception e) {
            // Ignored
        }
    }

    /**
     * An existing player resumes where it paused; with no player, as after onSuspend, a start
     * recorded in playOnResume rebuilds it from the current music.
     */
    public synchronized void onUnpause() {
        try {
            if (!playOnPrepared && player != null) {
                player.start();
            } else if (playOnResume) {
                start();
            }
        } catch (Exception e) {
            // Ignored
        }
    }

    /**
     * Records whether a player existed, then frees it; repeated calls are ignored, so the first
     * call's record stands.
     */
    public synchronized void onSuspend() {
        try {
            if (!suspended) {
                playOnResume = (player != null);
                suspended = true;
                releasePlayer();
            }
        } catch (Exception e) {
            // Ignored
        }
    }

    /**
     * Only clears the flag; playback is rebuilt by onUnpause when playOnResume is set.
     */
    public synchronized void onResume() {
        try {
            if (suspended) {
                suspended = false;
            }
        } catch (Exception e) {
            // Ignored
        }
    }


    /**
     * Ignored while suspended. A looped track restarts, since MediaPlayer.start after completion
     * plays from the beginning; otherwise the player is freed while music stays set.
     */
    @Override
    public synchronized void onCompletion(MediaPlayer mediaPlayer) {
        if (!suspended) {
            if (looped) {
                try {
                    if (player != null) {
                        player.start();
                    } else {
                        start();
                    }
                } catch (Exception e) {
                    // Ignored
                }
            } else {
                releasePlayer();
            }
        }
    }

    /**
     * Starts only if a start is still wanted; stop and onPause clear playOnPrepared to cancel it.
     */
    @Override
    public synchronized void onPrepared(MediaPlayer player) {
        try {
            if (playOnPrepared) {
                if (this.player != null) {
                    playOnPrepared = false;
                    this.player.seekTo(0);
                    this.player.start();
                }
            }
        } catch (Exception e) {
            // Ignored
        }
    }

    /**
     * Returning true marks the error handled, so MediaPlayer does not also call onCompletion; a
     * looped track is rebuilt and restarted, any other keeps its player as it is.
     */
    @Override
    public synchronized boolean onError(MediaPlayer mediaPlayer, int what, int extra) {
        if (looped) {
            releasePlayer();
            start();
        }
        return true;
    }

    /**
     * Per-track handle owning the asset descriptor and its own volume, which playMusic applies
     * when the track becomes current.
     */
    private class AndroidMusic implements Music {
        AssetFileDescriptor fd;
        private float volumeLeft;
        private float volumeRight;

        AndroidMusic(AssetFileDescriptor fd) {
            this.fd = fd;
            this.volumeLeft = 1;
            this.volumeRight = 1;
        }

        @Override
        public void play() {
            playMusic(this, false);
        }

        @Override
        public void playLooped() {
            playMusic(this, true);
        }

        @Override
        public void stop() {
            stopMusic(this);
        }

        @Override
        public void setVolume(float l, float r) {
            volumeLeft = l;
            volumeRight = r;
            if (isPlaying(this)) {
                AndroidMusicPlayer.this.setVolume(l, r);
            }
        }

        /**
         * Closes the descriptor only; it does not stop playback.
         */
        @Override
        public void destroy() {
            try {
                fd.close();
            } catch (Exception e) {
                // Ignored
            }
        }
    }
}
