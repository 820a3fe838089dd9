/*
 * Tests AndroidFacebookApi over the Facebook SDK classes on the test classpath: login through the
 * login screen, profile updates, logout, app-event logging and opening the page in a browser. Each
 * test starts from a reset SDK, an emptied event log and cleared static fields of
 * AndroidFacebookApi. It then starts the activity and calls init. Engine callbacks are checked as
 * text lines such as NativeLoginListener.NativeonSuccess(5), where the number is the one given to
 * the listener's constructor.
 */
package com.ellelin.mobile.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;

import com.facebook.FacebookSdk;
import com.facebook.Profile;
import com.facebook.appevents.AppEventsLogger;
import com.facebook.login.LoginManager;
import com.pribeto.zombiesettlersv2.EngineLog;
import com.pribeto.zombiesettlersv2.LauncherActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.io.FileOutputStream;

@RunWith(RobolectricTestRunner.class)
public class FacebookTest {
    private LauncherActivity activity;

    @Before
    public void start() throws Exception {
        // Cleared before EngineLog.start so this test's launcher builds its own SDK state instead
        // of reusing one left by an earlier test in the same process.
        FacebookSdk.reset();
        AppEventsLogger.getLoggedEvents().clear();
        Facades.clear(AndroidFacebookApi.class);
        activity = EngineLog.start();
        AndroidFacebookApi.init();
    }

    private Intent loginScreen() {
        // login is expected to start the login screen for a result with the SDK's login request
        // code; returning its intent lets a test answer it.
        ShadowActivity.IntentForResult login = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(LoginManager.LOGIN_REQUEST_CODE, login.requestCode);
        return login.intent;
    }

    @Test
    public void loginFillsTheProfileAndTellsTheEngine() throws Exception {
        assertTrue(FacebookSdk.isInitialized());
        AndroidFacebookApi.addListener(new NativeProfileListener(3));
        AndroidFacebookApi.login(new NativeLoginListener(5));
        Intent login = loginScreen();
        // Only the first permission requested is checked, and it must be public_profile.
        assertEquals("public_profile", login.getStringArrayExtra(LoginManager.EXTRA_PERMISSIONS)[0]);

        // An OK result with an empty intent is enough for a successful login here.
        shadowOf(activity).receiveResult(login, Activity.RESULT_OK, new Intent());

        // Each listener line carries its own number: 5 for the login listener, 3 for the profile
        // listener added before login.
        assertNotNull(EngineLog.await("com.ellelin.mobile.api.NativeLoginListener.NativeonSuccess(5)"));
        assertNotNull(EngineLog.await("com.ellelin.mobile.api.NativeProfileListener.NativeonChanged(3)"));
        assertTrue(AndroidFacebookApi.isLoggedIn());
        assertEquals("local-user", AndroidFacebookApi.getId());
        assertEquals("Local", AndroidFacebookApi.getFirstName());
        assertNotNull(AndroidFacebookApi.getAccessToken());

        // A new profile with a picture: the picture is read and kept as PNG bytes.
        File png = new File(activity.getCacheDir(), "me.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // The picture is read after the profile change is noticed, so the test waits for the bytes
        // instead of checking at once.
        Profile.setCurrentProfile(new Profile("42", "Ann", "Lee", Uri.fromFile(png)));
        EngineLog.await(() -> AndroidFacebookApi.getProfilePicture() != null, "profile picture");
        // The last name now comes from the profile set above.
        assertEquals("Lee", AndroidFacebookApi.getLastName());

        AndroidFacebookApi.logout();
        assertFalse(AndroidFacebookApi.isLoggedIn());
        assertNull(AndroidFacebookApi.getId());
    }

    @Test
    public void cancelledOrFailedLoginFails() throws Exception {
        AndroidFacebookApi.login(new NativeLoginListener(6));
        // A cancel without data and a cancel carrying an error extra both end in NativeonFail,
        // each with its own number, and leave the user logged out.
        shadowOf(activity).receiveResult(loginScreen(), Activity.RESULT_CANCELED, null);
        assertNotNull(EngineLog.await("com.ellelin.mobile.api.NativeLoginListener.NativeonFail(6)"));

        AndroidFacebookApi.login(new NativeLoginListener(9));
        shadowOf(activity).receiveResult(loginScreen(), Activity.RESULT_CANCELED,
                new Intent().putExtra(LoginManager.EXTRA_ERROR, "network"));
        assertNotNull(EngineLog.await("com.ellelin.mobile.api.NativeLoginListener.NativeonFail(9)"));
        assertFalse(AndroidFacebookApi.isLoggedIn());
    }

    @Test
    public void appEventsAndTransactionsAreLogged() {
        AndroidFacebookApi.initStatistics("app");
        AndroidFacebookApi.emitStatisticsEvent("level_up", new String[]{"level", "3"});
        // shop_transaction is expected to become a purchase event, with price logged as the summed
        // value and currency as the currency parameter, not as plain parameters.
        AndroidFacebookApi.emitStatisticsEvent("shop_transaction", new String[]{"price", "1.99", "currency", "USD"});

        Bundle event = AppEventsLogger.getLoggedEvents().get(0);
        assertEquals("level_up", event.getString("_eventName"));
        assertEquals("3", event.getString("level"));
        Bundle purchase = AppEventsLogger.getLoggedEvents().get(1);
        assertEquals(AppEventsLogger.EVENT_NAME_PURCHASED, purchase.getString("_eventName"));
        assertEquals(1.99, purchase.getDouble(AppEventsLogger.EVENT_PARAM_VALUE_TO_SUM), 1e-9);
        assertEquals("USD", purchase.getString(AppEventsLogger.EVENT_PARAM_CURRENCY));
    }

    @Test
    public void visitFacebookOpensThePageInTheBrowserWithoutTheApp() {
        Intent page = new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.facebook.com/game"));
        // With no activity able to open the page, canVisitFacebook answers false.
        assertFalse(AndroidFacebookApi.canVisitFacebook("https", "www.facebook.com/game"));
        ResolveInfo browser = new ResolveInfo();
        browser.activityInfo = new android.content.pm.ActivityInfo();
        browser.activityInfo.packageName = "browser";
        browser.activityInfo.name = "Browser";
        // Registers a browser for exactly this VIEW intent, so the page can be opened without the
        // app.
        shadowOf(activity.getPackageManager()).addResolveInfoForIntent(page, browser);

        AndroidFacebookApi.visitFacebook("https", "www.facebook.com/game");

        // The started activity must carry the URI built from the scheme and the rest of the
        // address passed in.
        assertEquals(page.getData(), shadowOf(activity).getNextStartedActivity().getData());
    }
}
