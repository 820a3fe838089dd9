/*
 * Robolectric tests of MarketToolsProvider while Play services are reported absent or failing. The
 * ads id falls back to a fixed text, and tracking reads as off. The advertising-info callback
 * reaches the engine log with the caller's request id. openMarket starts a market intent only when
 * some app can take it. Each test calls EngineLog.start before building the provider.
 */
package com.ellelin.mobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.ellelin.mobile.api.notifications.ShadowGoogleApiAvailabilityLight;
import com.pribeto.zombiesettlersv2.EngineLog;
import com.pribeto.zombiesettlersv2.LauncherActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Market tools the engine builds; Play services are absent here, so the id is the placeholder. */
@RunWith(RobolectricTestRunner.class)
public class MarketToolsProviderTest {
    @Test
    public void answersAdvertisingInfoAndMarketChecks() {
        LauncherActivity launcher = EngineLog.start();
        MarketToolsProvider tools = new MarketToolsProvider();
        assertEquals("GOOGLE PLAY MARKET NOT AVAILABLE", tools.getAdsId());
        assertFalse(tools.isAdvertisingTrackingEnabled());
        // The answer arrives asynchronously, so the test waits for the engine callback line
        // carrying id 77 instead of checking a return value.
        tools.getAdvertisingInfo(77L);
        EngineLog.awaitLog("com.ellelin.mobile.MarketToolsProvider.advertising_info_callback(77, GOOGLE PLAY MARKET NOT AVAILABLE, false)");

        assertFalse(tools.wasInstalledFromMarket());
        assertFalse(tools.compareAppSignature("not the signature\n"));

        tools.openMarket("com.pribeto.zombiesettlersv2");
        // getNextStartedActivity pops the intent that the provider started from the launcher.
        Intent market = shadowOf(launcher).getNextStartedActivity();
        assertEquals("market://details?id=com.pribeto.zombiesettlersv2", market.getDataString());
    }

    /** With Play services present but their lookup failing, the engine still gets an answer. */
    @Test
    public void advertisingInfoAnswersWhenTheLookupFails() {
        EngineLog.start();
        MarketToolsProvider tools = new MarketToolsProvider();
        // present is static shadow state, so the finally block restores it and later tests see
        // Play services as absent again.
        ShadowGoogleApiAvailabilityLight.present = true;
        try {
            tools.getAdvertisingInfo(78L);
            EngineLog.awaitLog("com.ellelin.mobile.MarketToolsProvider.advertising_info_callback(78, GOOGLE PLAY MARKET NOT AVAILABLE, false)");
        } finally {
            ShadowGoogleApiAvailabilityLight.present = false;
        }
    }

    /** A device with no app for market links: nothing opens, and the game goes on. */
    @Test
    public void openMarketWithoutAMarketApp() {
        LauncherActivity launcher = EngineLog.start();
        // checkActivities(true) makes Robolectric refuse intents that no activity resolves; the
        // null assertion shows openMarket then starts nothing and lets no exception escape.
        shadowOf(launcher.getApplication()).checkActivities(true);
        new MarketToolsProvider().openMarket("com.pribeto.zombiesettlersv2");
        assertNull(shadowOf(launcher).getNextStartedActivity());
    }
}
