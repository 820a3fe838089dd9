/*
 * Drives AndroidConsentManagementProtocol through a handle linked after launching the app. The
 * first test covers setup, the consent and settings dialogs, per-service consent queries, and a
 * reset. The dialogs are answered through Robolectric's alert dialog shadow, and engine callbacks
 * are awaited as log lines carrying the ids passed with each call. A second test checks that setup
 * with an empty settings id fails.
 */
package com.ellelin.mobile.api.consentmanagement;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.os.Looper;

import com.pribeto.zombiesettlersv2.EngineLog;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class AndroidConsentManagementProtocolTest {
    private static final String ENGINE = "com.ellelin.mobile.api.consentmanagement.AndroidConsentManagementProtocol.";
    private static final byte[] SETTINGS_ID = {0, 0, 0, 0, 0};

    private int handle;

    @Before
    public void start() throws Exception {
        EngineLog.launch();
        handle = AndroidConsentManagementProtocol.link();
    }

    @Test
    public void consentIsSetUpCollectedAndReset() throws Exception {
        // Setup with settings id settingsA reports success to ids 5 and 6, echoing the id back.
        AndroidConsentManagementProtocol.setup(handle, SETTINGS_ID, "settingsA", 1000, false, 5, 6);
        assertNotNull(EngineLog.await(ENGINE + "ConsentSetupHandler_onSuccess(5, 6, true, true, settingsA)"));

        AndroidConsentManagementProtocol.showConsentForm(handle, true, 7, 8);
        // Idling the main looper lets the posted dialog appear before its button is clicked.
        shadowOf(Looper.getMainLooper()).idle();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // UserInteraction ACCEPT_ALL: not null, ordinal 0.
        assertNotNull(EngineLog.await(ENGINE + "OnConsentFormDismissedCallback_onConsentFormDismissed(7, 8, false, settingsA, [0, 0, 0, 0, 0])"));
        // Once everything is accepted, consent no longer needs collecting.
        assertFalse(AndroidConsentManagementProtocol.shouldCollectConsent(handle));
        // appsflyer and ironsource (a TCF vendor) are listed in the stand-in's services.csv.
        assertTrue(AndroidConsentManagementProtocol.getConsentForTemplateId(handle, "appsflyer"));
        assertEquals("{\"templateId\":\"appsflyer\",\"status\":true}", AndroidConsentManagementProtocol.getChoicesFor(handle, "appsflyer"));
        assertTrue(AndroidConsentManagementProtocol.isAllVendorsAccepted(handle));
        // A template missing from the settings reports no consent and has no choices JSON at all.
        assertFalse(AndroidConsentManagementProtocol.getConsentForTemplateId(handle, "notInTheSetting"));
        assertNull(AndroidConsentManagementProtocol.getChoicesFor(handle, "notInTheSetting"));

        AndroidConsentManagementProtocol.showSettingsForm(handle, true, 11, 12);
        shadowOf(Looper.getMainLooper()).idle();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        // UserInteraction DENY_ALL: ordinal 1. Only the essential service keeps its consent.
        assertNotNull(EngineLog.await(ENGINE + "OnConsentFormDismissedCallback_onConsentFormDismissed(11, 12, false, settingsA, [0, 0, 0, 0, 1])"));
        // After deny all, appsflyer loses consent, its choices JSON carries status false, and not
        // every vendor counts as accepted.
        assertFalse(AndroidConsentManagementProtocol.getConsentForTemplateId(handle, "appsflyer"));
        assertEquals("{\"templateId\":\"appsflyer\",\"status\":false}", AndroidConsentManagementProtocol.getChoicesFor(handle, "appsflyer"));
        assertFalse(AndroidConsentManagementProtocol.isAllVendorsAccepted(handle));
        assertTrue(AndroidConsentManagementProtocol.getConsentForTemplateId(handle, "usercentrics-cmp"));

        AndroidConsentManagementProtocol.resetConsentState(handle, 9, 10);
        assertNotNull(EngineLog.await(ENGINE + "ConsentSetupHandler_onSuccess(9, 10, true, true, settingsA)"));
        // Reset reruns setup's success callback and makes consent collectable again.
        assertTrue(AndroidConsentManagementProtocol.shouldCollectConsent(handle));
    }

    @Test
    public void setupWithoutASettingsIdFails() throws Exception {
        AndroidConsentManagementProtocol.setup(handle, SETTINGS_ID, "", 1000, false, 15, 16);
        // An empty settings id fails; only the start of the failure message is matched.
        assertNotNull(EngineLog.await(ENGINE + "ConsentSetupHandler_onFailure(15, 16, [0, 0, 0, 0, 0], Give either"));
    }
}
