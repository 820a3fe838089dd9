/*
 * Runs the playable-ad flow end to end. startPlayable starts PlayableAdsActivity for a result, the
 * test builds that activity from the started intent, plays the part of the page's script through
 * the WebView's JavaScript interface, then hands the activity's result back to the launcher. The
 * bridge then writes a PlayableListener line carrying the pointer given to startPlayable, which
 * the tests await. A win carries the warnings posted before it, close and back are losses, and
 * another message type is an error.
 */
package com.ellelin.mobile.api.advertising;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebView;

import com.ellelin.mobile.api.advertising.playable.PlayableAdsActivity;
import com.ellelin.mobile.api.advertising.playable.R;
import com.pribeto.zombiesettlersv2.EngineLog;
import com.pribeto.zombiesettlersv2.LauncherActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import java.util.function.Consumer;

/**
 * The engine's startPlayable opens the playable screen; its outcome comes back as win, lose or
 * error.
 */
@RunWith(RobolectricTestRunner.class)
public class PlayableAdsTest {
    private static final String BRIDGE = "com.ellelin.mobile.api.advertising.AndroidAdvertisingProtocol.";
    /**
     * The test only compares this with the URL the WebView was last asked to load.
     */
    private static final String URL = "http://127.0.0.1:8089/playable.html";

    private LauncherActivity launcher;
    private int link;

    @Before
    public void start() throws Exception {
        launcher = EngineLog.start();
        link = AndroidAdvertisingProtocol.link();
    }

    /**
     * What the playable's script does: nativeInterface.postMessage(type, command).
     */
    private static void postMessage(PlayableAdsActivity playable, String type, String command) {
        WebView webView = playable.findViewById(R.id.web_view);
        // The shadow returns the registered nativeInterface object as a plain Object, so
        // postMessage is looked up and called by reflection.
        Object nativeInterface = shadowOf(webView).getJavascriptInterface("nativeInterface");
        try {
            nativeInterface.getClass().getMethod("postMessage", String.class, String.class).invoke(nativeInterface, type, command);
        } catch (ReflectiveOperationException e) {
            // Any reflective failure fails the test as an assertion error.
            throw new AssertionError(e);
        }
    }

    /**
     * Starts a playable the way the engine does, lets the player act on the screen, and hands the
     * screen's result back to the launcher.
     */
    private void play(long pointer, Consumer<PlayableAdsActivity> player) {
        // The last argument 0 reappears as the second number in the listener line.
        AndroidAdvertisingProtocol.startPlayable(link, URL, pointer, 0);
        Intent started = shadowOf(launcher).getNextStartedActivityForResult().intent;
        // setup runs the activity through create, start and resume, so the WebView exists and has
        // been given the URL.
        PlayableAdsActivity playable = Robolectric.buildActivity(PlayableAdsActivity.class, started).setup().get();
        assertEquals(URL, shadowOf((WebView) playable.findViewById(R.id.web_view)).getLastLoadedUrl());
        player.accept(playable);
        ShadowActivity screen = shadowOf(playable);
        // The launcher sees the result only when the test hands it over here, with the screen's
        // result code and intent.
        shadowOf(launcher).receiveResult(started, screen.getResultCode(), screen.getResultIntent());
    }

    @Test
    public void aWonPlayableReachesTheEngineWithItsWarnings() throws Exception {
        play(1, playable -> {
            postMessage(playable, "warning", "slow frame");
            // The win has a null command; the warning posted before it is reported with the win.
            postMessage(playable, "win", null);
        });
        assertNotNull(EngineLog.await(BRIDGE + "PlayableListener_onWin(1, 0, slow frame)"));
    }

    @Test
    public void closeAndBackAreLossesAndOtherMessagesErrors() throws Exception {
        play(2, playable -> postMessage(playable, "close", null));
        // Back is pressed through the dispatcher and counts as a loss, like close.
        play(3, playable -> playable.getOnBackPressedDispatcher().onBackPressed());
        play(4, playable -> postMessage(playable, "crash", "script failed"));
        assertNotNull(EngineLog.await(BRIDGE + "PlayableListener_onLose(2, 0, null)"));
        assertNotNull(EngineLog.await(BRIDGE + "PlayableListener_onLose(3, 0, null)"));
        // The error line has a middle argument not fixed by this test, so only its ending, the
        // command text then null, is checked.
        assertTrue(EngineLog.await(BRIDGE + "PlayableListener_onError(4, 0, ").endsWith(", script failed, null)"));
    }
}
