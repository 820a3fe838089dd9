/*
 * Calls AndroidAdvertisingProtocol the way the engine does, with a handle from link() and two
 * numbers per call that come back unchanged in the listener lines checked through EngineLog.
 * Config goes in as bytes built with ObjectMapper and MemoryOutputStream, and AdInfo comes back as
 * bytes that adUnitId reads. The main test covers offers asked before init, init, plugin info,
 * rewarded load, show and revenue including the AppsFlyer event, then an interstitial. The other
 * two cover a failed init and the advertising id without Play services.
 */
package com.ellelin.mobile.api.advertising;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.appsflyer.AppsFlyerLib;
import com.ellelin.mobile.bridge.ObjectMapper;
import com.ellelin.mobile.utils.MemoryOutputStream;
import com.pribeto.zombiesettlersv2.EngineLog;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.util.Arrays;

/**
 * The engine's ad calls through AndroidAdvertisingProtocol, from the launcher's start, over the
 * mediation stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class AdvertisingBridgeTest {
    /**
     * Prefix of every listener line the bridge writes; the listener and method name follow it.
     */
    private static final String BRIDGE = "com.ellelin.mobile.api.advertising.AndroidAdvertisingProtocol.";

    /**
     * Handle from AndroidAdvertisingProtocol.link(), passed first to every bridge call.
     */
    private int link;

    @Before
    public void start() throws Exception {
        EngineLog.launch();
        link = AndroidAdvertisingProtocol.link();
    }

    /**
     * The engine's config bytes: null flag, seven strings, five booleans.
     */
    static byte[] config(String appId, boolean initRetry) {
        // Field order must match what the bridge reads: a false null flag, meaning a value
        // follows, then seven strings, then five booleans, with initRetry fourth.
        MemoryOutputStream stream = new MemoryOutputStream();
        stream.writeBoolean(false);
        // appId comes first; the last two strings are the interstitial and rewarded ad units that
        // adUnitId is later expected to return.
        for (String value : new String[] {appId, "user-1", "segment-a", "Rewarded", "Interstitial", "interstitial-unit", "rewarded-unit"}) {
            ObjectMapper.writeString(value, stream);
        }
        for (boolean value : new boolean[] {false, false, false, initRetry, true}) {
            stream.writeBoolean(value);
        }
        return stream.getByteArray();
    }

    /** The ad unit of the engine's AdInfo bytes (null flag, ad id, auction id, ad unit id, ...). */
    static String adUnitId(byte[] adInfo) throws IOException {
        // Skips the null flag, ad id and auction id, so the third string read is the ad unit.
        DataInputStream in = new DataInputStream(new ByteArrayInputStream(adInfo));
        in.readBoolean();
        ObjectMapper.readString(in);
        ObjectMapper.readString(in);
        return ObjectMapper.readString(in);
    }

    @Test
    public void initLoadShowAndRevenueReachTheEngine() throws Exception {
        // Asked before init (answered whether or not an earlier test left LevelPlay initialised):
        // the ads made after init still carry its ad units.
        AndroidAdvertisingProtocol.askForRewardedOffer(link, 0, 15, 16);
        AndroidAdvertisingProtocol.askForInterstitialOffer(link, 17, 18);
        // Both answers are counted by the prefix OfferListener_onOffers, which matches the
        // available and not-available lines alike.
        EngineLog.await(() -> EngineLog.count(BRIDGE + "OfferListener_onOffers") == 2, "answers to the offers asked before init");
        AndroidAdvertisingProtocol.initAdvertising(link, config("app-key", false), 1, 2);
        assertNotNull(EngineLog.await(BRIDGE + "InitializationListener_onInitialized(1, 2)"));
        byte[] pluginInfo = AndroidAdvertisingProtocol.getPluginInfo(link);
        // The plugin info bytes begin with one flag byte; the rest is a string array whose first
        // entry must be the first of BuildConfig.IRON_SOURCE_VERSIONS.
        assertEquals(BuildConfig.IRON_SOURCE_VERSIONS[0],
                ObjectMapper.convert_ByteArray_To_StringArray(Arrays.copyOfRange(pluginInfo, 1, pluginInfo.length))[0]);

        AndroidAdvertisingProtocol.addAdRevenueListener(link, 3, 4);
        AndroidAdvertisingProtocol.addRewardedAdInfoListener(link, 5, 6);
        AndroidAdvertisingProtocol.askForRewardedOffer(link, 0, 7, 8);
        // The trailing comma and space match any line that has the AdInfo argument after the two
        // numbers.
        assertNotNull(EngineLog.await(BRIDGE + "OfferListener_onOffersAvailable(7, 8, "));
        assertEquals("rewarded-unit", adUnitId(AndroidAdvertisingProtocol.getAvailableRewardedAdInfo(link, 0)));
        assertNotNull(EngineLog.await(BRIDGE + "AdInfoListener_onAdLoaded(5, 6, "));
        // Rewarded availability is asked for slot 0; it turns false once that ad has been played.
        assertTrue(AndroidAdvertisingProtocol.isRewardedOffersAvailable(link, 0));

        AndroidAdvertisingProtocol.playRewardedVideoAd(link, 0, 9, 10);
        assertNotNull(EngineLog.await(BRIDGE + "VideoListener_onVideoFinished(9, 10, "));
        assertNotNull(EngineLog.await(BRIDGE + "AdRevenueListener_onAdRevenueReceived(3, 4, "));
        AppsFlyerLib.LoggedEvent revenue = AppsFlyerLib.getInstance().getLoggedEvents().stream()
                .filter(event -> event.name.equals("af_ad_revenue")).reduce((first, second) -> second).get();
        assertEquals("ironsource", revenue.values.get("mediation_network"));
        assertEquals(0.0, revenue.values.get("revenue"));
        assertFalse(AndroidAdvertisingProtocol.isRewardedOffersAvailable(link, 0));

        AndroidAdvertisingProtocol.askForInterstitialOffer(link, 11, 12);
        assertNotNull(EngineLog.await(BRIDGE + "OfferListener_onOffersAvailable(11, 12, "));
        assertEquals("interstitial-unit", adUnitId(AndroidAdvertisingProtocol.getAvailableInterstitialAdInfo(link)));
        AndroidAdvertisingProtocol.playInterstitialVideoAd(link, 13, 14);
        assertNotNull(EngineLog.await(BRIDGE + "VideoListener_onVideoFinished(13, 14, "));
    }

    @Test
    public void failedInitIsAnErrorEvenAfterTheRetry() throws Exception {
        // An empty app key fails init even with initRetry set, so the outcome is onError with
        // Missing app key rather than onInitialized.
        AndroidAdvertisingProtocol.initAdvertising(link, config("", true), 1, 2);
        // NOT_INITIALIZED: null flag false, then the ordinal.
        assertNotNull(EngineLog.await(BRIDGE + "InitializationListener_onError(1, 2, [0, 0, 0, 0, 1], Missing app key)"));
    }

    @Test
    public void advertisingIdWithoutPlayServicesIsNull() throws Exception {
        AndroidAdvertisingProtocol.requestIdfa(link, 1, 2);
        // Without Play services the id reaches the engine as the text null.
        assertNotNull(EngineLog.await(BRIDGE + "AdSettingsListener_onIdfaReceived(1, 2, null)"));
    }
}
