package com.ellelin.mobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.ellelin.mobile.android.EngineRun;
import com.pribeto.zombiesettlersv2.LauncherActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** J15: market tools the engine builds; Play services are absent here, so the id is the placeholder. */
@RunWith(RobolectricTestRunner.class)
public class MarketToolsProviderTest {
    @Test
    public void answersAdvertisingInfoAndMarketChecks() {
        LauncherActivity launcher = EngineRun.start();
        MarketToolsProvider tools = new MarketToolsProvider();
        assertEquals("GOOGLE PLAY MARKET NOT AVAILABLE", tools.getAdsId());
        assertFalse(tools.isAdvertisingTrackingEnabled());
        tools.getAdvertisingInfo(77L);
        EngineRun.awaitLog("com.ellelin.mobile.MarketToolsProvider.advertising_info_callback(77, GOOGLE PLAY MARKET NOT AVAILABLE, false)");

        assertFalse(tools.wasInstalledFromMarket());
        assertFalse(tools.compareAppSignature("not the signature\n"));

        tools.openMarket("com.pribeto.zombiesettlersv2");
        Intent market = shadowOf(launcher).getNextStartedActivity();
        assertEquals("market://details?id=com.pribeto.zombiesettlersv2", market.getDataString());
    }
}
