/*
 * Checks that AndroidAppsFlyerProtocol passes the engine's calls, made through an integer handle,
 * on to AppsFlyerLib, and reports SDK callbacks back as engine log lines. The start helper
 * launches the app with an optional intent, links a handle and registers the conversion and
 * OneLink listeners before init and startTracking. Each test then awaits log lines that carry the
 * listener ids it chose, or reads state back from AppsFlyerLib.getInstance(). The tests cover
 * events, consent, log level, invite links, the push token, a OneLink in the start intent, stopped
 * tracking and an empty dev key.
 */
package com.ellelin.mobile.api.appsflyer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.net.Uri;

import com.appsflyer.AFLogger;
import com.appsflyer.AppsFlyerLib;
import com.ellelin.mobile.api.notifications.FcmNotificationsApi;
import com.ellelin.mobile.bridge.ObjectMapper;
import com.ellelin.mobile.utils.MemoryOutputStream;
import com.pribeto.zombiesettlersv2.EngineLog;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class AppsFlyerTest {
    /**
     * Every engine callback line starts with this prefix; the awaited strings often end early,
     * after the ids, leaving the rest of the line unchecked.
     */
    private static final String PROTOCOL = "com.ellelin.mobile.api.appsflyer.AndroidAppsFlyerProtocol.";

    private int start(Intent intent) throws Exception {
        AppsFlyerLib.reset();
        EngineLog.launch(intent);
        int handle = AndroidAppsFlyerProtocol.link();
        // Ids 11/12 and 13/14 come back as the first two arguments of the matching callback lines,
        // and both listeners are in place before startTracking, after which the tests await them.
        AndroidAppsFlyerProtocol.addConversionDataListener(handle, 11, 12);
        AndroidAppsFlyerProtocol.addOneLinkListener(handle, 13, 14);
        // The fourth argument is the customer id that the first test reads back from AppsFlyerLib.
        AndroidAppsFlyerProtocol.appsFlyerInit(handle, "dev-key", "id1", "customer-1", false);
        AndroidAppsFlyerProtocol.startTracking(handle);
        return handle;
    }

    @Test
    public void initStartEventsAndInviteLinksReachAppsFlyerAndTheEngine() throws Exception {
        int handle = start(null);
        assertNotNull(EngineLog.await(PROTOCOL + "ConversionDataListener_onConversionDataSuccess(11, 12, "));
        // With no intent in the launch, OneLink reports not found rather than a fetch.
        assertNotNull(EngineLog.await(PROTOCOL + "OneLinkListener_onOneLinkNotFound(13, 14)"));
        AppsFlyerLib appsFlyer = AppsFlyerLib.getInstance();
        assertEquals("customer-1", appsFlyer.getCustomerUserId());

        AndroidAppsFlyerProtocol.appsFlyerEmit(handle, "level_up",
                ObjectMapper.convert_StringToStringMap_To_ByteArray(Collections.singletonMap("level", "3")), 1.5);
        AppsFlyerLib.LoggedEvent event = appsFlyer.getLoggedEvents().get(0);
        assertEquals("level_up", event.name);
        assertEquals("3", event.values.get("level"));
        // The last emit argument is stored as af_revenue next to the event's own map entries.
        assertEquals(1.5, event.values.get("af_revenue"));

        // Only the third flag is false, and ads personalization is the value expected to come out
        // false.
        AndroidAppsFlyerProtocol.setConsent(handle, true, true, false, true);
        // The test expects 99 to leave AppsFlyer at VERBOSE.
        AndroidAppsFlyerProtocol.setLogLevel(handle, 99);
        // Consent is read only once it is non-null, so the assertion below cannot dereference
        // null.
        EngineLog.await(() -> appsFlyer.getConsentData() != null, "consent data");
        assertEquals(Boolean.FALSE, appsFlyer.getConsentData().getHasConsentForAdsPersonalization());
        assertEquals(AFLogger.LogLevel.VERBOSE, appsFlyer.getLogLevel());
        // Kept to compare with the af_referrer_uid that the invite link must carry.
        String uid = AndroidAppsFlyerProtocol.getAppsFlyerUID(handle);

        // The config is a flag and then three strings; the test expects the second as
        // deep_link_value and the third as af_referrer_customer_id.
        MemoryOutputStream config = new MemoryOutputStream();
        config.writeBoolean(false);
        ObjectMapper.writeString("friend", config);
        ObjectMapper.writeString("gift", config);
        ObjectMapper.writeString("player-7", config);
        AndroidAppsFlyerProtocol.generateInviteUrl(handle, config.getByteArray(), 15, 16);
        String line = EngineLog.await(PROTOCOL + "GenerateInviteLinkListener_onInviteLinkSuccess(15, 16, ");
        Uri link = Uri.parse(line.substring(line.indexOf("https"), line.length() - 1));
        assertEquals("gift", link.getQueryParameter("deep_link_value"));
        assertEquals("player-7", link.getQueryParameter("af_referrer_customer_id"));
        assertEquals(uid, link.getQueryParameter("af_referrer_uid"));

        // The push token the messaging service forwards reaches AppsFlyer.
        FcmNotificationsApi.sendTokenToAppsFlyer(RuntimeEnvironment.getApplication(), "push-token");
        // Calling equals on the literal keeps a still-null token from throwing while the wait
        // polls.
        EngineLog.await(() -> "push-token".equals(appsFlyer.getUninstallToken()), "uninstall token");
    }

    @Test
    public void aOneLinkInTheStartIntentIsFetched() throws Exception {
        // The expected callback lists deep_link_value, pid, c and af_sub1 as shop, mail, spring
        // and a, with null for parameters the URL does not give.
        start(new Intent(Intent.ACTION_VIEW, Uri.parse("https://game.onelink.me/x?deep_link_value=shop&pid=mail&c=spring&af_sub1=a")));
        String line = EngineLog.await(PROTOCOL + "OneLinkListener_onFetchOneLink(13, 14, ");
        assertNotNull(line);
        // The line doubles as the failure message, so a mismatch prints the whole callback.
        assertTrue(line, line.endsWith(", shop, probabilistic, mail, spring, null, a, null, null, null, null, false)"));
    }

    @Test
    public void stoppedTrackingLogsNothingAndMissingDevKeyFailsConversion() throws Exception {
        int handle = start(null);
        AndroidAppsFlyerProtocol.stopTracking(handle);
        // This emit passes no revenue; after stopTracking nothing may be logged.
        AndroidAppsFlyerProtocol.appsFlyerEmit(handle, "ignored", ObjectMapper.convert_StringToStringMap_To_ByteArray(Collections.<String, String>emptyMap()));
        assertTrue(AppsFlyerLib.getInstance().getLoggedEvents().isEmpty());
        AndroidAppsFlyerProtocol.generateInviteUrl(handle, new byte[]{1}, 17, 18);
        assertNotNull(EngineLog.await(PROTOCOL + "GenerateInviteLinkListener_onInviteLinkError(17, 18, SDK is stopped)"));

        int second = AndroidAppsFlyerProtocol.link();
        AndroidAppsFlyerProtocol.addConversionDataListener(second, 21, 22);
        // A second handle with an empty dev key and a null customer id gets only a conversion
        // listener, whose failure is awaited under ids 21 and 22.
        AndroidAppsFlyerProtocol.appsFlyerInit(second, "", "id1", null, false);
        AndroidAppsFlyerProtocol.startTracking(second);
        assertNotNull(EngineLog.await(PROTOCOL + "ConversionDataListener_onConversionDataFail(21, 22, "));
    }
}
