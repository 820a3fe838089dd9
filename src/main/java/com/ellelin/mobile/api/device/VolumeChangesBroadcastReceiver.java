/*
 * Listens for system broadcasts that can affect whether music-stream audio is audible. It tells
 * registered MediaVolumeStateListeners only when the on/off answer differs from the last one
 * reported. init supplies the AudioManager that isMediaVolumeOn reads. onReceive filters the
 * intent, rereads the volume and compares the result with lastState.
 */
package com.ellelin.mobile.api.device;

import android.app.Application;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public final class VolumeChangesBroadcastReceiver extends BroadcastReceiver {

    public static final String VOLUME_CHANGED_ACTION = "android.media.VOLUME_CHANGED_ACTION";
    public static final String EXTRA_VOLUME_STREAM_TYPE = "android.media.EXTRA_VOLUME_STREAM_TYPE";

    /**
     * A copy-on-write list, so listeners added or removed while notifyListeners is iterating do
     * not disturb that loop, which walks a snapshot.
     */
    private final List<MediaVolumeStateListener> listeners = new CopyOnWriteArrayList<MediaVolumeStateListener>();

    private AudioManager audioManager = null;
    /**
     * Null until the first handled broadcast, so that first broadcast always notifies; after that
     * it holds the last value sent.
     */
    private Boolean lastState = null;

    private boolean canHandleBroadcast(Intent intent) {
        if (intent == null) {
            return false;
        }

        // A missing stream-type extra yields -1, which never equals STREAM_MUSIC, so such volume
        // intents are ignored.
        if (VOLUME_CHANGED_ACTION.equals( intent.getAction() ) && intent.getIntExtra(EXTRA_VOLUME_STREAM_TYPE, -1) == AudioManager.STREAM_MUSIC) {
            return true;
        }

        // Headset and interruption-filter changes carry no volume data; they only trigger a reread
        // of the music stream volume.
        if (Intent.ACTION_HEADSET_PLUG.equals( intent.getAction() )) {
            return true;
        }

        if (NotificationManager.ACTION_INTERRUPTION_FILTER_CHANGED.equals( intent.getAction() )) {
            return true;
        }

        return false;
    }

    private void notifyListeners(boolean isOn) {
        for (MediaVolumeStateListener listener : this.listeners) {
            listener.onMediaVolumeStateChanged(isOn);
        }
    }

    public void addMediaVolumeStateListener(MediaVolumeStateListener listener) {
        listeners.add(listener);
    }

    public void init(Application application) {
        this.audioManager = (AudioManager) application.getSystemService(Context.AUDIO_SERVICE);
    }

    /**
     * Reports false before init has run; after that, true means the music stream volume index is
     * above zero.
     */
    public boolean isMediaVolumeOn() {
        // check for null to ensure we won't get NPE
        if (audioManager == null) {
            return false;
        }

        return audioManager.getStreamVolume(AudioManager.STREAM_MUSIC) > 0;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if ( !canHandleBroadcast(intent) ) {
            return;
        }

        final boolean isMediaVolumeOn = isMediaVolumeOn();

        // use lastState to avoid double notifications
        if (this.lastState == null || this.lastState.compareTo(isMediaVolumeOn) != 0) {
            notifyListeners(isMediaVolumeOn);
            this.lastState = isMediaVolumeOn;
        }
    }

    public void removeMediaVolumeStateListener(MediaVolumeStateListener listener) {
        listeners.remove(listener);
    }
}
