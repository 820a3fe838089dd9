/*
 * Drives CrossPromoProvider as the engine does, against a local cross promo server started on a
 * free port for each test and stopped after it. Provider answers arrive as engine log lines: the
 * third argument is a status code, 0 on success. Campaign bytes are pulled from the line and read
 * back as a FlatBuffers campaign.
 */
package com.ellelin.mobile.crosspromo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.PackageInfo;

import com.ellelin.mobile.crosspromo.pojos.PojoBanner;
import com.ellelin.mobile.crosspromo.pojos.PojoCampaign;
import com.fenvavel.server.CrossPromoServer;
import com.google.flatbuffers.FlatBufferBuilder;
import com.pribeto.zombiesettlersv2.EngineLog;
import com.pribeto.zombiesettlersv2.LauncherActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.nio.ByteBuffer;

/**
 * The engine's cross promo calls on CrossPromoProvider, against the stand-in server on this
 * machine.
 */
@RunWith(RobolectricTestRunner.class)
public class CrossPromoTest {
    /**
     * Engine log lines from CrossPromoProvider begin with this prefix.
     */
    private static final String PROVIDER = "com.ellelin.mobile.crosspromo.CrossPromoProvider.";

    private LauncherActivity launcher;
    private CrossPromoServer server;
    private CrossPromoProvider provider;

    @Before
    public void start() throws Exception {
        launcher = EngineLog.start();
        // Port 0 picks a free port. The server's url is then given to the provider, after
        // startWithAppId has set the app id and token.
        server = CrossPromoServer.start(0);
        provider = new CrossPromoProvider();
        provider.startWithAppId(12, "token");
        provider.setCustomServerURL(server.url());
    }

    @After
    public void stop() {
        server.stop();
    }

    private static byte[] banner(int id, String checksum) {
        // Builds a banner as FlatBuffers bytes. The checksum string must be created before the
        // banner table that refers to it.
        FlatBufferBuilder builder = new FlatBufferBuilder();
        int cookie = builder.createString(checksum);
        builder.finish(PojoBanner.createPojoBanner(builder, id, cookie));
        // sizedByteArray returns only the finished bytes, not the builder's whole backing buffer.
        return builder.sizedByteArray();
    }

    @Test
    public void campaignBannerAndProductReachTheEngine() throws Exception {
        provider.requestCampaignItems(1, 2);
        // The line is matched up to the opening bracket of its byte array, which EngineLog.bytes
        // then parses.
        String campaignLine = EngineLog.await(PROVIDER + "native_campaignItemsResponse(1, 2, 0, [");
        PojoCampaign campaign = PojoCampaign.getRootAsPojoCampaign(ByteBuffer.wrap(EngineLog.bytes(campaignLine)));
        // The product without banners is left out.
        assertEquals(1, campaign.productsLength());
        assertEquals("com.example.othergame", campaign.products(0).bundleId());
        assertEquals(CrossPromoServer.BANNER_ID, campaign.products(0).banners(0).id());

        provider.requestImageWithBanner(3, 4, banner(CrossPromoServer.BANNER_ID, "banner-7-v1"));
        // Only the success status and the leading numbers are checked, up to the start of the
        // image bytes.
        assertNotNull(EngineLog.await(PROVIDER + "native_bannerImageResponse(3, 4, 0, 4, 2, 32, ["));

        String ref = "https://play.google.com/store/apps/details?id=com.example.othergame";
        // With a store url given and the package not installed, a view intent for that url is
        // started and the engine gets true.
        provider.openProduct(5, 6, "com.example.othergame", ref);
        assertNotNull(EngineLog.await(PROVIDER + "native_openProductResponse(5, 6, true)"));
        Intent opened = shadowOf(launcher).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, opened.getAction());
        assertEquals(ref, opened.getDataString());
    }

    @Test
    public void anInstalledGameWithoutALauncherOpensItsStorePage() {
        PackageInfo game = new PackageInfo();
        game.packageName = "com.example.othergame";
        // The package is installed but has no launcher activity. With an empty url, the provider
        // falls back to the market details uri built from the package name.
        shadowOf(launcher.getPackageManager()).installPackage(game);
        provider.openProduct(5, 6, "com.example.othergame", "");
        assertNotNull(EngineLog.await(PROVIDER + "native_openProductResponse(5, 6, true)"));
        assertEquals("market://details?id=com.example.othergame", shadowOf(launcher).getNextStartedActivity().getDataString());
    }

    @Test
    public void aMissingTokenAndAnUnknownBannerAreTheirErrors() throws Exception {
        provider.requestImageWithBanner(3, 4, banner(99, "unknown"));
        // An unknown banner id gives status 5 with zero numbers and null bytes. An empty token
        // gives status 4 on the campaign request.
        assertNotNull(EngineLog.await(PROVIDER + "native_bannerImageResponse(3, 4, 5, 0, 0, 0, null)"));
        provider.startWithAppId(12, "");
        provider.requestCampaignItems(1, 2);
        assertNotNull(EngineLog.await(PROVIDER + "native_campaignItemsResponse(1, 2, 4, null)"));
    }
}
