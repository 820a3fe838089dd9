/*
 * Loads short sound effects into a SoundPool and plays them by alias. loadSound hands back an
 * AndroidSound at once under a new alias mapped to -1, then a worker opens the asset and calls
 * SoundPool.load, recording the descriptor and pending sound under the returned sample id. The
 * load-complete listener, also run on the executor, finds the alias, points it at the sample id,
 * moves the sound into sounds and closes the descriptor. Both steps lock the player instance, so
 * the listener's work never runs before load's entries are recorded.
 */
package com.ellelin.mobile.android.sound;

import android.content.res.AssetFileDescriptor;
import android.content.res.AssetManager;
import android.media.AudioAttributes;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Build;

import com.ellelin.mobile.sound.Sound;

import java.io.IOException;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadPoolExecutor;

@SuppressWarnings("deprecation")
public class AndroidSoundPlayer {

    /**
     * Maximum number of streams the pool plays at once.
     */
    private static final int STREAMS = 32;
    private SoundPool soundPool;
    private AssetManager assets;
    private boolean paused;
    private final ThreadPoolExecutor executor = (ThreadPoolExecutor) Executors.newCachedThreadPool();
    /**
     * Open asset descriptors by sample id, kept until loading ends either way.
     */
    private final ConcurrentHashMap<Integer, AssetFileDescriptor> resources = new ConcurrentHashMap<>();
    private final ConcurrentHashMap<Integer, Sound> sounds = new ConcurrentHashMap<>(STREAMS);
    /**
     * Sounds whose load is in flight, keyed by sample id.
     */
    private final ConcurrentHashMap<Integer, Sound> loadingSounds = new ConcurrentHashMap<>(STREAMS);
    /**
     * Alias to SoundPool sample id; -1 while loading or after a failed load.
     */
    private final ConcurrentHashMap<Integer, Integer> mapping = new ConcurrentHashMap<>(STREAMS);

    public AndroidSoundPlayer(AssetManager assets) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            AudioAttributes attributes = new AudioAttributes.Builder()
                    .setUsage(AudioAttributes.USAGE_GAME)
                    .setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION)
                    .build();
            soundPool = new SoundPool.Builder()
                    .setAudioAttributes(attributes)
                    .setMaxStreams(STREAMS)
                    .build();
        } else {
            //noinspection deprecation
            soundPool = new SoundPool(STREAMS, AudioManager.STREAM_MUSIC, 1);
        }

        sounds.put(0, new AndroidSound(this, -1));
        soundPool.setOnLoadCompleteListener(new SoundPool.OnLoadCompleteListener() {
            @Override
            public void onLoadComplete(SoundPool soundPool, final int sampleId, final int status) {
                executor.submit(new Runnable() {
                    @Override
                    public void run() {
                        // The worker in loadSound holds this lock from load until both puts are
                        // done, so a completion arriving early waits and then finds its entries.
                        synchronized (AndroidSoundPlayer.this) {
                            if (status == 0) {
                                // Example: the first loadSound gives alias 0 with mapping {0=-1};
                                // load returns sample 1, so loadingSounds is {1=sound};
                                // findAlias(1) finds no mapping value 1, falls to loadingSounds
                                // and returns 0, and updateSound makes mapping {0=1}.
                                int alias = findAlias(sampleId);
                                updateSound(alias, sampleId);
                                releaseResources(sampleId);
                            } else {
                                // A failed load keeps its alias mapped to -1, so isValid rejects
                                // it and destroy does nothing.
                                loadingSounds.remove(sampleId);
                                releaseResources(sampleId);
                            }
                        }
                    }
                });
            }
        });
        this.assets = assets;
    }

    public Sound loadSound(final String filename) {
        final int alias = generateUniqueAlias();
        final AndroidSound sound = new AndroidSound(this, alias);
        // The placeholder reserves the alias, so the next generateUniqueAlias call skips it even
        // before loading finishes.
        mapping.put(alias, -1);
        executor.submit(new Runnable() {
            @Override
            public void run() {
                try {
                    AssetFileDescriptor fd = assets.openFd(filename);
                    synchronized (AndroidSoundPlayer.this) {
                        final int streamId = soundPool.load(fd, 1);
                        resources.put(streamId, fd);
                        loadingSounds.put(streamId, sound);
                    }
                } catch (IOException e) {
                    // Ignored
                }
            }
        });
        return sound;
    }

    void unloadSound(int streamId) {
        if (!isValid(streamId)) {
            return;
        }
        // Reached only for aliases isValid accepts, so loading or unknown aliases are skipped.
        soundPool.unload(mapping.get(streamId));
        mapping.remove(streamId);
        sounds.remove(streamId);
    }

    /**
     * streamId here is the alias. After unload the alias has no mapping, unboxing null throws and
     * the catch leaves -1; while paused the result is 0 whatever play returned.
     */
    int playSound(int streamId, int priority, int count) {
        int soundId = -1;
        try {
            soundId = soundPool.play(mapping.get(streamId), 1, 1, priority, count, 1);
        } catch (Exception e) {
            // Ignored
        }
        return paused ? 0 : soundId;
    }

    public void setVolume(final int streamId, final float l, final float r) {
        // Posted to the executor, so the volume change lands asynchronously.
        executor.submit(new Runnable() {
            @Override
            public void run() {
                soundPool.setVolume(streamId, l, r);
            }
        });
    }

    public void setPriority(int streamId, int priority) {
        soundPool.setPriority(streamId, priority);
    }

    public void stop(int streamId) {
        try {
            soundPool.stop(streamId);
        } catch (Exception e) {
            // Ignored
        }
    }

    /**
     * autoPause pauses every active stream; paused makes playSound report stream 0 until onResume.
     */
    public void onSuspend() {
        soundPool.autoPause();
        paused = true;
    }

    public void onResume() {
        paused = false;
        soundPool.autoResume();
    }

    /**
     * Pause and unpause leave the pool untouched; only suspend and resume affect it.
     */
    public void onPause() {
        // Ignored
    }

    public void onUnpause() {
        // Ignored
    }

    /**
     * Moves the pending sound into sounds and points the alias at the sample id; a negative alias
     * from findAlias leaves the sound pending.
     */
    private void updateSound(int streamId, int soundId) {
        if (loadingSounds.containsKey(soundId)) {
            if (streamId >= 0) {
                sounds.put(streamId, loadingSounds.remove(soundId));
                mapping.put(streamId, soundId);
            }
        }
    }

    private void releaseResources(int sampleId) {
        if (resources.containsKey(sampleId)) {
            try {
                resources.get(sampleId).close();
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                resources.remove(sampleId);
            }
        }
    }

    /**
     * Two lookups: an alias already mapped to this sample id, else the alias stored on the pending
     * sound; -1 when neither matches.
     */
    private int findAlias(int soundId) {
        for (Map.Entry<Integer, Integer> entry : mapping.entrySet()) {
            if (entry.getValue() == soundId) {
                return entry.getKey();
            }
        }
        for (Map.Entry<Integer, Sound> entry : loadingSounds.entrySet()) {
            if (entry.getKey() == soundId) {
                AndroidSound sound = (AndroidSound) entry.getValue();
                return sound.id;
            }
        }
        return -1;
    }

    /**
     * One more than the largest alias in mapping: empty gives 0 and {0, 1, 4} gives 5, so an
     * unloaded top alias is handed out again.
     */
    private int generateUniqueAlias() {
        int maxAlias = -1;
        for (Integer stream : mapping.keySet()) {
            maxAlias = Math.max(stream, maxAlias);
        }
        return maxAlias + 1;
    }

    /**
     * Needs a positive sample id, so aliases still loading (-1) or absent are rejected.
     */
    private boolean isValid(int streamId) {
        Integer soundId = mapping.get(streamId);
        return soundId != null && soundId > 0;
    }
}
