/*
 * Plays videos the way the engine does: serialized settings and listener ids 7 and 8 go to
 * AndroidVideoPlayerProtocol, which makes the launcher start FullScreenPlayer for a result. The
 * tests build that player from the started intent, act on it, and then hand its result back to the
 * launcher. The engine line with the outcome is awaited only after that. Each play must be
 * followed by a returnResult, because the second consumes the intent the first left queued.
 */
package com.ellelin.mobile.api.video;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;

import java.net.InetAddress;
import java.time.Duration;

import com.ellelin.mobile.bridge.ObjectMapper;
import com.ellelin.mobile.utils.MemoryOutputStream;
import com.pribeto.zombiesettlersv2.EngineLog;
import com.pribeto.zombiesettlersv2.LauncherActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.QueueDispatcher;

@RunWith(RobolectricTestRunner.class)
public class VideoPlayerTest {
    /**
     * Result lines carry the listener ids 7 and 8 passed to every play call.
     */
    private static final String RESULT = "com.ellelin.mobile.api.video.AndroidVideoPlayerProtocol.VideoPlayerListener_onVideoResult(7, 8, ";

    private LauncherActivity launcher;

    @Before
    public void start() throws Exception {
        launcher = EngineLog.start();
    }

    /** Plays the way the engine does and returns the player screen the launcher opened. */
    private ActivityController<FullScreenPlayer> play(String uri, Source source, boolean muted) {
        // Fields are written in the order the protocol reads them. The ones the tests vary are the
        // uri, the source ordinal and, last, the muted flag.
        MemoryOutputStream settings = new MemoryOutputStream();
        settings.writeBoolean(false);
        ObjectMapper.writeString(uri, settings);
        settings.writeBoolean(false);
        settings.writeInt(source.ordinal());
        settings.writeBoolean(false);
        settings.writeBoolean(true);
        settings.writeBoolean(true);
        settings.writeBoolean(muted);
        AndroidVideoPlayerProtocol.play(AndroidVideoPlayerProtocol.link(), settings.getByteArray(), 7, 8);
        // Peeking leaves the intent queued, so returnResult can later take it with
        // getNextStartedActivityForResult.
        Intent intent = shadowOf(launcher).peekNextStartedActivityForResult().intent;
        return Robolectric.buildActivity(FullScreenPlayer.class, intent).setup();
    }

    /** Hands the finished screen's result back to the launcher, as the system does. */
    private void returnResult(Activity player) {
        ShadowActivity shadowPlayer = shadowOf(player);
        // The result is handed back only for a player that has already finished itself.
        assertTrue(player.isFinishing());
        // Delivers the player's result code and intent to the launcher, which then reports to the
        // engine.
        shadowOf(launcher).receiveResult(shadowOf(launcher).getNextStartedActivityForResult().intent,
                shadowPlayer.getResultCode(), shadowPlayer.getResultIntent());
    }

    @Test
    public void closingThePlayerBeforeTheEndAbortsAndTellsTheEngine() throws Exception {
        // The file does not exist, and the close button is pressed before playback could end.
        FullScreenPlayer player = play("file:///nonexistent/clip.mp4", Source.SIMPLE, false).get();
        player.findViewById(R.id.close_button).performClick();
        returnResult(player);
        assertNotNull(EngineLog.await(RESULT + "[0, 0, 0, 0, 1], null)"));
    }

    @Test
    public void muteButtonTogglesTheSoundAndItsIcon() {
        // With muted true, the icon starts as muted, and each click switches it between the two
        // drawables.
        FullScreenPlayer player = play("file:///nonexistent/clip.mp4", Source.SIMPLE, true).get();
        View toggle = player.findViewById(R.id.toggle_sound_button);
        assertEquals(R.drawable.ic_muted, shadowOf(toggle.getBackground()).getCreatedFromResId());
        toggle.performClick();
        assertEquals(R.drawable.ic_unmuted, shadowOf(toggle.getBackground()).getCreatedFromResId());
        toggle.performClick();
        assertEquals(R.drawable.ic_muted, shadowOf(toggle.getBackground()).getCreatedFromResId());
    }

    @Test
    public void unplayableSourcesEndWithAnErrorResult() throws Exception {
        // A DASH source finishes during setup with error_unknown_source_type::DASH, so no finished
        // wait is needed.
        FullScreenPlayer dash = play("http://127.0.0.1/clip.mpd", Source.DASH, false).get();
        returnResult(dash);
        assertNotNull(EngineLog.await(RESULT + "[0, 0, 0, 0, 2], error_unknown_source_type::DASH)"));
        returnResult(finished(play("http://127.0.0.1:1/clip.mp4", Source.SIMPLE, false).get()));
        assertNotNull(EngineLog.await(RESULT + "[0, 0, 0, 0, 2], ERROR_CODE_IO_NETWORK_CONNECTION_FAILED)"));
        try (MockWebServer server = new MockWebServer()) {
            ((QueueDispatcher) server.getDispatcher()).setFailFast(new MockResponse().setResponseCode(404));
            // Port 0 lets the system choose a free port, and server.url then reports it.
            server.start(InetAddress.getByName("127.0.0.1"), 0);
            returnResult(finished(play(server.url("/clip.mp4").toString(), Source.SIMPLE, false).get()));
            assertNotNull(EngineLog.await(RESULT + "[0, 0, 0, 0, 2], ERROR_CODE_IO_BAD_HTTP_STATUS)"));
        }
    }

    /** Waits for the player to finish: its own thread schedules by the clock, which moves only as the main looper does. */
    private static FullScreenPlayer finished(FullScreenPlayer player) {
        // Each poll advances the main looper clock by 100 ms, which is what lets the player
        // thread's timed work run.
        EngineLog.await(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            return player.isFinishing();
        }, "player finished");
        return player;
    }
}
