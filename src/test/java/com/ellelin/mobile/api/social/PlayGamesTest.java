/*
 * Drives the Play Games bridge through AndroidSocialGamingNetworkApi against a GamesClient test
 * double, whose unlocked and scores fields record what reached the games service. Each test begins
 * signed in from the launcher's start. Sign-in results reach the engine as NativeSignInListener
 * callbacks found in EngineLog. The STARTUP_SIGN_IN_REQUIRED_KEY preference records whether the
 * next start signs in by itself.
 */
package com.ellelin.mobile.api.social;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.ellelin.mobile.api.Facades;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.games.GamesClient;
import com.pribeto.zombiesettlersv2.EngineLog;
import com.pribeto.zombiesettlersv2.LauncherActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class PlayGamesTest {
    /**
     * Prefix of the logged sign-in callbacks, followed by the callback name and the listener id.
     */
    private static final String LISTENER = "com.ellelin.mobile.api.social.NativeSignInListener.";

    private LauncherActivity activity;

    @Before
    public void start() throws Exception {
        // GamesClient is reset here and after each test, and the bridge facade is cleared, so no
        // failure or recorded result carries over between tests.
        GamesClient.reset();
        Facades.clear(AndroidSocialGamingNetworkApi.class);
        activity = EngineLog.start();
        // Waiting for the start-up sign-in means every test begins signed in.
        EngineLog.await(AndroidSocialGamingNetworkApi::isSignedIn, "sign-in on start");
    }

    @After
    public void resetGames() {
        GamesClient.reset();
    }

    @Test
    public void signInAchievementsLeaderboardsAndProfileReachTheGamesService() throws Exception {
        // The first start signs in by itself; the engine's init keeps the launcher's SDK.
        AndroidSocialGamingNetworkApi.init();
        assertTrue(AndroidSocialGamingNetworkApi.isSignedIn());

        AndroidSocialGamingNetworkApi.signOut();
        assertFalse(AndroidSocialGamingNetworkApi.isSignedIn());
        AndroidSocialGamingNetworkApi.signIn(new NativeSignInListener(7));
        EngineLog.await(AndroidSocialGamingNetworkApi::isSignedIn, "sign-in");
        // The listener id, 7, comes back in the success callback.
        assertNotNull(EngineLog.await(LISTENER + "NativeonSuccess(7)"));

        AndroidSocialGamingNetworkApi.unlockAchievements("first_blood");
        // Increments by 3 out of a total of 10.
        AndroidSocialGamingNetworkApi.incrementAchievements("builder", 3, 10);
        AndroidSocialGamingNetworkApi.updateStatus();
        // Runs the work posted to the main looper, so the unlock and increment have reached the
        // games client before the checks.
        shadowOf(Looper.getMainLooper()).runToEndOfTasks();
        assertTrue(GamesClient.unlocked.contains("first_blood"));
        // The progress read back for total 10 is the 3 just added.
        assertEquals(3, AndroidSocialGamingNetworkApi.getAchievementsProgress("builder", 10));

        AndroidSocialGamingNetworkApi.submitLeaderboardsScore("top", 1500);
        assertEquals(Long.valueOf(1500), GamesClient.scores.get("top"));
        AndroidSocialGamingNetworkApi.displayLeaderboards("top");
        // Showing a leaderboard starts an activity for result whose LEADERBOARD_ID extra is the
        // leaderboard passed in.
        Intent shown = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals("top", shown.getStringExtra("com.google.android.gms.games.LEADERBOARD_ID"));

        assertEquals("local-player", AndroidSocialGamingNetworkApi.getProfileId());
        assertEquals("Player", AndroidSocialGamingNetworkApi.getProfileFirstName());
    }

    @Test
    public void signInWhileSignedInSucceeds() throws Exception {
        // Already signed in from the start, so success is reported at once.
        AndroidSocialGamingNetworkApi.signIn(new NativeSignInListener(9));
        assertNotNull(EngineLog.await(LISTENER + "NativeonSuccess(9)"));
    }

    @Test
    public void refusedSignInFailsAndStopsSigningInOnStart() throws Exception {
        AndroidSocialGamingNetworkApi.signOut();
        // SIGN_IN_FAILED has no resolution, so sign-in fails without any screen.
        GamesClient.setConnectionFailure(new ConnectionResult(ConnectionResult.SIGN_IN_FAILED));
        AndroidSocialGamingNetworkApi.signIn(new NativeSignInListener(8));

        assertNotNull(EngineLog.await(LISTENER + "NativeonFail(8)"));
        assertFalse(AndroidSocialGamingNetworkApi.isSignedIn());
        // The read defaults to true, so false means the failure stored that the next start should
        // not sign in.
        assertFalse(activity.getSharedPreferences("GOOGLE_PLAY_SERVICES_HELPER", Context.MODE_PRIVATE)
                .getBoolean("STARTUP_SIGN_IN_REQUIRED_KEY", true));

        // Signed out, achievements are neither unlocked nor shown.
        AndroidSocialGamingNetworkApi.unlockAchievements("first_blood");
        AndroidSocialGamingNetworkApi.displayAchievements();
        assertTrue(GamesClient.unlocked.isEmpty());
        assertNull(shadowOf(activity).getNextStartedActivityForResult());
    }

    @Test
    public void cancelledSignInScreenFails() throws Exception {
        AndroidSocialGamingNetworkApi.signOut();
        PendingIntent signInScreen = PendingIntent.getActivity(activity, 0,
                new Intent("com.google.android.gms.SIGN_IN"), PendingIntent.FLAG_IMMUTABLE);
        // SIGN_IN_REQUIRED with a PendingIntent, so the bridge opens the sign-in screen.
        GamesClient.setConnectionFailure(new ConnectionResult(ConnectionResult.SIGN_IN_REQUIRED, signInScreen));
        AndroidSocialGamingNetworkApi.signIn(new NativeSignInListener(10));
        EngineLog.await(() -> shadowOf(activity).peekNextStartedActivityForResult() != null, "sign-in screen");
        ShadowActivity.IntentForResult shown = shadowOf(activity).getNextStartedActivityForResult();
        // Request code 4 belongs to the sign-in screen.
        assertEquals(4, shown.requestCode);

        // Cancelling the screen fails the sign-in and leaves the player signed out.
        shadowOf(activity).receiveResult(shown.intent, Activity.RESULT_CANCELED, null);

        assertNotNull(EngineLog.await(LISTENER + "NativeonFail(10)"));
        assertFalse(AndroidSocialGamingNetworkApi.isSignedIn());
    }

    @Test
    public void closingTheAchievementsScreenIsNoSignInFailure() {
        assertTrue(AndroidSocialGamingNetworkApi.isSignedIn());
        AndroidSocialGamingNetworkApi.displayAchievements();
        ShadowActivity.IntentForResult shown = shadowOf(activity).getNextStartedActivityForResult();
        // Request code 5 belongs to the achievements screen, so cancelling it is not handled as a
        // failed sign-in.
        assertEquals(5, shown.requestCode);

        shadowOf(activity).receiveResult(shown.intent, Activity.RESULT_CANCELED, null);

        assertTrue(AndroidSocialGamingNetworkApi.isSignedIn());
        // The read defaults to false, so true means the start-up sign-in flag is still stored as
        // set.
        assertTrue(activity.getSharedPreferences("GOOGLE_PLAY_SERVICES_HELPER", Context.MODE_PRIVATE)
                .getBoolean("STARTUP_SIGN_IN_REQUIRED_KEY", false));
    }
}
