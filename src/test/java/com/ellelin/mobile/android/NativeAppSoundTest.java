/*
 * Drives NativeApp's music and sound loading under Robolectric's media shadows. The music test
 * records every MediaPlayer created. It follows one looped track through a suspend, where its
 * player is released, and a resume, where a second player is made and started. Stopping then ends
 * that player. The sound test reaches into NativeApp's private sound player to finish a SoundPool
 * load by hand, then checks the loop counts sent for a single play and a repeat.
 */
package com.ellelin.mobile.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.robolectric.Shadows.shadowOf;

import android.media.MediaPlayer;
import android.media.SoundPool;
import android.os.Looper;

import com.ellelin.mobile.sound.Music;
import com.ellelin.mobile.sound.Sound;
import com.pribeto.zombiesettlersv2.EngineLog;
import com.pribeto.zombiesettlersv2.LauncherActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaPlayer.State;
import org.robolectric.shadows.ShadowSoundPool;
import org.robolectric.util.ReflectionHelpers;

import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

/** The engine's sounds and music from assets through NativeApp, following the app's lifecycle. */
@RunWith(RobolectricTestRunner.class)
public class NativeAppSoundTest {
    @Test
    public void musicPlaysLoopedStopsWhenTheAppIsSuspendedAndComesBackAfter() {
        List<MediaPlayer> players = new CopyOnWriteArrayList<>();
        // Collects every player the shadow creates; a copy-on-write list because players are also
        // created off the test thread while the test reads the list.
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));
        // Every data source reports a 500 ms duration and no preparation delay, so the shadow can
        // prepare any asset at once.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(500, 0));
        ActivityController<LauncherActivity> launcher = EngineLog.launch();

        Music music = NativeApp.loadMusic("music/placeholder.wav");
        music.playLooped();
        // Runs the work posted to the main looper so the first player has started before its state
        // is checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(State.STARTED, shadowOf(players.get(0)).getState());

        // Focus loss then pause suspend the app; the first player is expected to be released,
        // which the shadow shows as END.
        launcher.get().onWindowFocusChanged(false);
        launcher.pause();
        EngineLog.await(() -> shadowOf(players.get(0)).getState() == State.END, "music released on suspend");
        // Resume then focus gain, the reverse order, bring the music back on a fresh player
        // instead of the released one.
        launcher.resume();
        launcher.get().onWindowFocusChanged(true);
        // The new player is made and prepared on the GL thread; its start arrives on the main looper.
        EngineLog.await(() -> players.size() == 2 && shadowOf(players.get(1)).getState() == State.STARTED,
                "a new player started after resume");

        music.stop();
        // stop releases the current player outright rather than just stopping it.
        assertEquals(State.END, shadowOf(players.get(1)).getState());
        // Loading an asset that does not exist still returns a Music object, distinct from the
        // first.
        assertNotSame(music, NativeApp.loadMusic("music/missing.wav"));
    }

    @Test
    public void soundPlaysOnceOrRepeatedAfterItsAssetLoaded() {
        EngineLog.start();
        // soundPlayer, soundPool and loadingSounds are private, so reflection lets the test see
        // the pending loads and finish one by hand.
        Object soundPlayer = ReflectionHelpers.getStaticField(NativeApp.class, "soundPlayer");
        SoundPool pool = ReflectionHelpers.getField(soundPlayer, "soundPool");
        Map<Integer, Sound> loading = ReflectionHelpers.getField(soundPlayer, "loadingSounds");

        Sound sound = NativeApp.loadSound("sounds/placeholder.wav");
        // The asset reaches the pool off the test thread; the map gains its sample id once it
        // does.
        EngineLog.await(() -> !loading.isEmpty(), "asset handed to the sound pool");
        int sampleId = loading.keySet().iterator().next();
        SoundPool.OnLoadCompleteListener loaded = ReflectionHelpers.getField(shadowOf(pool), "listener");
        // Status 0 is success for OnLoadCompleteListener, which should move the sound out of the
        // loading map.
        loaded.onLoadComplete(pool, sampleId, 0);
        EngineLog.await(loading::isEmpty, "load completed");

        sound.play();
        sound.repeat(2);
        List<ShadowSoundPool.Playback> played = ReflectionHelpers.getField(shadowOf(pool), "playedSounds");
        // One playback per call: play sends loop 0, playing once, and repeat(2) sends loop 2,
        // which SoundPool plays three times in all.
        assertEquals(2, played.size());
        assertEquals(sampleId, played.get(0).soundId);
        assertEquals(0, played.get(0).loop);
        assertEquals(2, played.get(1).loop);
    }
}
