/*
 * Checks the privacy settings screen that AndroidPolicySettingsApi starts from the launcher. The
 * screen is built from the started intent with Robolectric, its switches and buttons are used, and
 * its lifecycle is driven. The engine hears from NativePolicySettingsListener only when the screen
 * finishes: one close line with the two switch states, and a remove data line when that button is
 * used.
 */
package com.ellelin.mobile.policy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.Switch;
import android.widget.TextView;

import com.pribeto.zombiesettlersv2.EngineLog;
import com.pribeto.zombiesettlersv2.LauncherActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class PrivacySettingsActivityTest {
    /**
     * Engine log lines from NativePolicySettingsListener begin with this prefix.
     */
    private static final String ENGINE = "com.ellelin.mobile.policy.NativePolicySettingsListener.";

    private LauncherActivity launcher;

    @Before
    public void start() throws Exception {
        launcher = EngineLog.start();
    }

    @Test
    public void screenShowsTheChoicesAndReportsThem() throws Exception {
        ActivityController<PrivacySettingsActivity> screen = show(42);
        PrivacySettingsActivity activity = screen.get();
        Switch appsFlyer = activity.findViewById(R.id.switchAppsFlyer);
        Switch fyber = activity.findViewById(R.id.switchFyber);
        assertEquals("Privacy", activity.getTitle().toString());
        assertEquals("AppsFlyer", ((TextView) activity.findViewById(R.id.textAppsFlyer)).getText().toString());
        assertEquals("Privacy policy", ((TextView) activity.findViewById(R.id.link)).getText().toString());
        // The switches start with the two states passed to show: true, then false.
        assertTrue(appsFlyer.isChecked());
        assertFalse(fyber.isChecked());

        fyber.setChecked(true);
        // Going to the background and back does not finish the screen, so no line is written.
        screen.pause().stop().restart().resume(); // another app in front and back: nothing is reported
        // Remove data finishes the screen. The close line then reports both switches as true,
        // because the second was checked above.
        activity.findViewById(R.id.removeData).performClick();
        assertTrue(activity.isFinishing());
        screen.pause().stop();

        // The lines are awaited only after the finishing screen has been paused and stopped.
        assertNotNull(EngineLog.await(ENGINE + "NativeonClose(42, true, true)"));
        assertNotNull(EngineLog.await(ENGINE + "NativeonRemoveDataRequest(42)"));
    }

    @Test
    public void closingReportsOnceAndAScreenWithoutChoicesReportsNothing() throws Exception {
        ActivityController<PrivacySettingsActivity> screen = show(43);
        // Closing without changes reports the initial states, true and false.
        screen.get().finish();
        screen.pause().stop();
        assertNotNull(EngineLog.await(ENGINE + "NativeonClose(43, true, false)"));

        // Without an intent there are no choices, so the screen finishes during setup and reports
        // nothing.
        ActivityController<PrivacySettingsActivity> empty = Robolectric.buildActivity(PrivacySettingsActivity.class).setup();
        assertTrue(empty.get().isFinishing());
        empty.pause().stop();
        // Cycling the already closed screen again adds no line, so exactly one line is counted in
        // total.
        screen.restart().resume().pause().stop();
        assertEquals(1, EngineLog.count(ENGINE));
    }

    private ActivityController<PrivacySettingsActivity> show(long listener) {
        // Shows the screen with the given listener id and initial switch states true and false,
        // followed by the texts and policy url displayed on it.
        AndroidPolicySettingsApi.show(new NativePolicySettingsListener(listener), true, false, "Privacy",
                "What we keep", "Privacy policy", "http://127.0.0.1/privacy", "AppsFlyer", "Fyber", "Remove my data");
        // The start is posted to the main looper, so it is idled before the started intent is
        // read.
        shadowOf(Looper.getMainLooper()).idle();
        Intent started = shadowOf(launcher).getNextStartedActivity();
        assertEquals(PrivacySettingsActivity.class.getName(), started.getComponent().getClassName());
        return Robolectric.buildActivity(PrivacySettingsActivity.class, started).setup();
    }
}
