package com.ellelin.mobile.api.consentmanagement;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;

import com.ellelin.mobile.android.BaseActivity;
import com.ellelin.mobile.api.helpshift.EngineLog;
import com.ellelin.mobile.utils.RenderingThreadRunner;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class AndroidConsentManagementProtocolTest {
    private static final byte[] SETTINGS_ID = {0, 0, 0, 0, 0};

    private EngineLog engine;
    private int handle;

    @Before
    public void start() {
        System.loadLibrary("vizornative");
        engine = new EngineLog();
        RenderingThreadRunner.init(Runnable::run);
        BaseActivity activity = Robolectric.buildActivity(BaseActivity.class).setup().get();
        AndroidConsentManagementProtocol.initialize(() -> new AndroidConsentManagementApi(activity));
        handle = AndroidConsentManagementProtocol.link();
    }

    @Test
    public void consentIsSetUpCollectedAndReset() {
        AndroidConsentManagementProtocol.setup(handle, SETTINGS_ID, "settingsA", 1000, false, 5, 6);
        idle();
        assertTrue(engine.saw("ConsentSetupHandler_onSuccess(5, 6, true, true, settingsA)"));

        AndroidConsentManagementProtocol.showConsentForm(handle, true, 7, 8);
        idle();
        AlertDialog banner = ShadowAlertDialog.getLatestAlertDialog();
        banner.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertTrue(engine.saw("OnConsentFormDismissedCallback_onConsentFormDismissed(7, 8, false, settingsA, "));
        assertFalse(AndroidConsentManagementProtocol.shouldCollectConsent(handle));

        AndroidConsentManagementProtocol.resetConsentState(handle, 9, 10);
        idle();
        assertTrue(engine.saw("ConsentSetupHandler_onSuccess(9, 10, true, true, settingsA)"));
        assertTrue(AndroidConsentManagementProtocol.shouldCollectConsent(handle));
    }

    @Test
    public void setupWithoutASettingsIdFails() {
        AndroidConsentManagementProtocol.setup(handle, SETTINGS_ID, "", 1000, false, 15, 16);
        idle();
        assertTrue(engine.saw("ConsentSetupHandler_onFailure(15, 16, "));
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }
}
