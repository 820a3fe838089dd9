/*
 * Calls AndroidOfferwallProtocol as the engine does and checks its listener lines in EngineLog.
 * Each line carries the two numbers given to the call and, for placement calls, the placement
 * name. The main test runs init, setUserId, request and show, then a second show once the
 * placement is no longer ready. The other test checks that an empty SDK key fails init.
 */
package com.ellelin.mobile.api.advertising;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.ellelin.mobile.bridge.ObjectMapper;
import com.ellelin.mobile.utils.MemoryOutputStream;
import com.pribeto.zombiesettlersv2.EngineLog;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The engine's offerwall calls through AndroidOfferwallProtocol, over the offerwall stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class OfferwallBridgeTest {
    private static final String BRIDGE = "com.ellelin.mobile.api.advertising.AndroidOfferwallProtocol.";

    /**
     * Handle from link(), passed first to every call.
     */
    private int link;

    @Before
    public void start() throws Exception {
        EngineLog.launch();
        link = AndroidOfferwallProtocol.link();
    }

    /**
     * The engine's config bytes: null flag, sdkKey, userId, childDirected, childOrAgeUnknown,
     * placements.
     */
    private static byte[] config(String sdkKey) {
        // Order as the bridge reads it: a false null flag, two strings, three false booleans, then
        // an int count of 1 and that many placement names.
        MemoryOutputStream stream = new MemoryOutputStream();
        stream.writeBoolean(false);
        ObjectMapper.writeString(sdkKey, stream);
        ObjectMapper.writeString("user-1", stream);
        stream.writeBoolean(false);
        stream.writeBoolean(false);
        stream.writeBoolean(false);
        stream.writeInt(1);
        ObjectMapper.writeString("main", stream);
        return stream.getByteArray();
    }

    @Test
    public void initRequestAndShowReachTheEngine() throws Exception {
        AndroidOfferwallProtocol.init(link, config("sdk-key"), 1, 2);
        assertNotNull(EngineLog.await(BRIDGE + "OfferwallInitListener_onSuccess(1, 2)"));
        AndroidOfferwallProtocol.setUserId(link, "user-2", 3, 4);
        assertNotNull(EngineLog.await(BRIDGE + "OfferwallUserIdListener_onSetUserIdSuccess(3, 4)"));

        AndroidOfferwallProtocol.requestOfferwall(link, "main", 5, 6);
        assertNotNull(EngineLog.await(BRIDGE + "OfferwallRequestListener_onSuccess(5, 6, main)"));
        // A successful request makes the placement ready.
        assertTrue(AndroidOfferwallProtocol.isOfferwallReady(link, "main"));
        AndroidOfferwallProtocol.showOfferwall(link, "main", 7, 8);
        assertNotNull(EngineLog.await(BRIDGE + "OfferwallShowListener_onOfferwallClosed(7, 8, main)"));

        // After one show the placement is no longer ready, so the next show reports
        // onOfferwallNotReady.
        assertFalse(AndroidOfferwallProtocol.isOfferwallReady(link, "main"));
        AndroidOfferwallProtocol.showOfferwall(link, "main", 9, 10);
        assertNotNull(EngineLog.await(BRIDGE + "OfferwallShowListener_onOfferwallNotReady(9, 10, main)"));
    }

    @Test
    public void initWithoutAnSdkKeyFails() throws Exception {
        AndroidOfferwallProtocol.init(link, config(""), 1, 2);
        // The failure line carries the message Missing SDK key along with the two numbers.
        assertNotNull(EngineLog.await(BRIDGE + "OfferwallInitListener_onFailure(1, 2, Missing SDK key)"));
    }
}
