/*
 * Checks that the statistics bridges forward the engine's calls to Google Analytics and
 * Localytics. Before each test, the Localytics state and both facades are cleared and the app is
 * launched. Each test then calls the static bridge entry points and reads back what the library
 * recorded. Google Analytics hits are read through a tracker for the same tracking id. Localytics
 * session callbacks are checked as engine log lines, which the activity's pause and resume
 * trigger.
 */
package com.ellelin.mobile.api.statistics;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.ellelin.mobile.api.Facades;
import com.ellelin.mobile.api.statistics.ga.AndroidGoogleAnalyticsApi;
import com.ellelin.mobile.api.statistics.localytics.AndroidLocalyticsApi;
import com.ellelin.mobile.api.statistics.localytics.NativeSessionListener;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;
import com.localytics.android.Localytics;
import com.pribeto.zombiesettlersv2.EngineLog;
import com.pribeto.zombiesettlersv2.LauncherActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class AnalyticsTest {
    /**
     * Engine log lines from NativeSessionListener begin with this prefix, followed by the method
     * and its arguments as printed.
     */
    private static final String SESSION = "com.ellelin.mobile.api.statistics.localytics.NativeSessionListener.";

    private ActivityController<LauncherActivity> controller;

    @Before
    public void start() throws Exception {
        // Both resets run before the launch, so the bridges the launcher initialises start without
        // events or sessions from an earlier test.
        Localytics.reset();
        Facades.clear(AndroidGoogleAnalyticsApi.class, AndroidLocalyticsApi.class);
        controller = EngineLog.launch();
    }

    @Test
    public void googleAnalyticsSendsEventsAndPurchases() {
        AndroidGoogleAnalyticsApi.init();
        // The tracking id given here must match the one passed to newTracker below, or the hits
        // are read from a different tracker.
        AndroidGoogleAnalyticsApi.initGoogleAnalytics("UA-1");
        AndroidGoogleAnalyticsApi.emitEvent("battle", 5, true, "won", "boss");
        // This event has value 0 and flag false, and its hit is checked below to carry no &ev key.
        AndroidGoogleAnalyticsApi.emitEvent("battle", 0, false, "lost", "boss");
        AndroidGoogleAnalyticsApi.emitStatisticsEvent("level_up", new String[]{"level", "2"});
        // The transaction is a flat array of key/value pairs. The tax the test expects, 3.0, is
        // not among them, so the bridge computes it itself.
        AndroidGoogleAnalyticsApi.emitStatisticsEvent("transaction", new String[]{"sku", "gems", "name", "Gems",
                "category", "iap", "price", "10.0", "quantity", "1", "revenue", "10.0", "shipping", "0",
                "transactionId", "t1", "affiliation", "store", "currency", "EUR"});

        // Four emit calls give three hits: indexes 0 and 1 are the battle events and index 2 is
        // the purchase, so level_up adds no hit.
        Tracker tracker = GoogleAnalytics.getInstance(controller.get()).newTracker("UA-1");
        assertEquals(3, tracker.getSentHits().size());
        Map<String, String> event = tracker.getSentHits().get(0);
        assertEquals("battle", event.get("&ec"));
        assertEquals("5", event.get("&ev"));
        assertFalse(tracker.getSentHits().get(1).containsKey("&ev"));
        Map<String, String> purchase = tracker.getSentHits().get(2);
        // The purchase uses enhanced ecommerce keys: &pa is the action, &pr1id is the first
        // product's id and &cu is the currency.
        assertEquals("purchase", purchase.get("&pa"));
        assertEquals("gems", purchase.get("&pr1id"));
        assertEquals(3.0, Double.parseDouble(purchase.get("&tt")), 1e-9);
        assertEquals("EUR", purchase.get("&cu"));
    }

    @Test
    public void localyticsSessionsReachTheEngineAndEventsAreTagged() throws Exception {
        AndroidLocalyticsApi.init();
        // The listener must be set before localyticsInit. Its id, 9, is the first argument of
        // every session line awaited below.
        AndroidLocalyticsApi.localyticsSetSessionListener(new NativeSessionListener(9));
        AndroidLocalyticsApi.localyticsInit("key");
        // Runs the initialisation work posted to the main looper before the activity is cycled.
        shadowOf(Looper.getMainLooper()).idle();
        // A pause and resume opens a session, logged as WillOpen(9, true) and then DidOpen(9). The
        // later pause logs WillClose(9).
        controller.pause().resume();
        assertNotNull(EngineLog.await(SESSION + "NativeonSessionWillOpen(9, true)"));
        assertNotNull(EngineLog.await(SESSION + "NativeonSessionDidOpen(9)"));
        controller.pause();
        assertNotNull(EngineLog.await(SESSION + "NativeonSessionWillClose(9)"));

        // The asserted customer value increase of 4 shows that the fractional part of 4.99 is
        // dropped.
        AndroidLocalyticsApi.localyticsEmit("purchase", new String[]{"item", "sword"}, 4.99);
        // A screen tag records the value attribute, "shop", in the screen list and not the event
        // name. This is why exactly one screen and only two events are expected.
        AndroidLocalyticsApi.localyticsEmit("Shop Tag Screen", new String[]{"value", "shop"}, 0);
        // Only names ending in "Tag Screen" are screens: "Screen" is an event.
        AndroidLocalyticsApi.localyticsEmit("Screen", new String[]{"a", "b"}, 0);
        AndroidLocalyticsApi.localyticsSetCustomerId("c1");
        AndroidLocalyticsApi.localyticsSetCustomDimension(0, "whale");
        // The custom dimension is applied asynchronously, so the test polls until it is readable
        // instead of asserting at once.
        EngineLog.await(() -> Localytics.getCustomDimension(0) != null, "custom dimension");

        assertEquals("purchase", Localytics.getTaggedEvents().get(0).name);
        assertEquals(4, Localytics.getTaggedEvents().get(0).customerValueIncrease);
        assertEquals("sword", Localytics.getTaggedEvents().get(0).attributes.get("item"));
        assertEquals("Screen", Localytics.getTaggedEvents().get(1).name);
        assertEquals(1, Localytics.getTaggedScreens().size());
        assertEquals("shop", Localytics.getTaggedScreens().get(0));
        assertEquals("c1", Localytics.getCustomerId());
        assertTrue("whale".equals(Localytics.getCustomDimension(0)));
    }
}
