/*
 * Tests the Helpshift bridge through the engine's static calls; the Helpshift class's
 * getLastScreen and getUser let the tests read what was shown and which user was set. A delegate
 * registered by pointer pair receives sessionBegan callbacks. The push receiver forwards support
 * messages into the unread count, and delegate removal matches only the exact pointer pair. The
 * last test swaps in a proxy implementation through initialize to capture how the serialized
 * ContactUsPolicy argument is decoded.
 */
package com.ellelin.mobile.api.helpshift;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.ellelin.mobile.helpshift.HelpShiftProtocol;
import com.ellelin.mobile.helpshift.config.ContactUsPolicy;
import com.helpshift.Helpshift;
import com.pribeto.zombiesettlersv2.EngineLog;
import com.pribeto.zombiesettlersv2.LauncherActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AndroidHelpShiftProtocolTest {
    /**
     * Prefix of each engine callback line from this bridge in EngineLog.
     */
    private static final String ENGINE = "com.ellelin.mobile.api.helpshift.AndroidHelpShiftProtocol.";

    private LauncherActivity activity;

    @Before
    public void start() throws Exception {
        activity = EngineLog.start();
    }

    @Test
    public void supportChatReportsBackToTheEngine() throws Exception {
        int handle = AndroidHelpShiftProtocol.link();
        // 11 and 12 are the delegate's pointers, and sessionBegan echoes them.
        AndroidHelpShiftProtocol.addDelegate(handle, 11, 12);
        AndroidHelpShiftProtocol.setup(handle, "org_platform", "127.0.0.1", "bundle");
        AndroidHelpShiftProtocol.setUserIdentifier(handle, "id7", "ann@example.com", "Ann");
        AndroidHelpShiftProtocol.showSupportConversation(handle);
        // The screen calls run on the main looper; idling runs them before the checks.
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals("conversation", Helpshift.getLastScreen());
        assertEquals("ann@example.com", Helpshift.getUser().get("userEmail"));
        assertEquals("Ann", Helpshift.getUser().get("userName"));
        assertNotNull(EngineLog.await(ENGINE + "HelpShiftDelegate_sessionBegan(11, 12)"));

        // A support message forwarded by the push service counts as unread.
        HashMap<String, String> message = new HashMap<>();
        message.put("origin", "helpshift");
        // The message travels as a serialized HashMap extra under "MESSAGE", with its origin set
        // to helpshift.
        activity.sendBroadcast(new Intent(activity, FcmReceiver.class).putExtra("MESSAGE", message));
        shadowOf(Looper.getMainLooper()).idle();
        AndroidHelpShiftProtocol.requestUnreadMessagesCount(handle, 21, 22);
        // One forwarded message gives an unread count of 1.
        assertNotNull(EngineLog.await(ENGINE + "HelpShiftNotificationHandler_handleNotificationCountUpdate(21, 22, 1)"));
    }

    @Test
    public void delegateIsRemovedOnlyByItsOwnPointers() throws Exception {
        int handle = AndroidHelpShiftProtocol.link();
        AndroidHelpShiftProtocol.setup(handle, "org_platform", "127.0.0.1", "bundle");
        AndroidHelpShiftProtocol.addDelegate(handle, 31, 32);
        // Removing a pair that was never added (33, 34) leaves the 31/32 delegate in place, so
        // showFAQ still reports sessionBegan to it.
        AndroidHelpShiftProtocol.removeDelegate(handle, 33, 34);
        AndroidHelpShiftProtocol.showFAQ(handle);
        shadowOf(Looper.getMainLooper()).idle();
        assertNotNull(EngineLog.await(ENGINE + "HelpShiftDelegate_sessionBegan(31, 32)"));

        // With the real pair removed, showSingleFAQ must not reach that delegate again.
        AndroidHelpShiftProtocol.removeDelegate(handle, 31, 32);
        AndroidHelpShiftProtocol.showSingleFAQ(handle, "faq9");
        shadowOf(Looper.getMainLooper()).idle();
        AndroidHelpShiftProtocol.requestUnreadMessagesCount(handle, 35, 36);
        // No support message arrived in this test, so the unread count is 0.
        assertNotNull(EngineLog.await(ENGINE + "HelpShiftNotificationHandler_handleNotificationCountUpdate(35, 36, 0)"));
        assertEquals("faq:faq9", Helpshift.getLastScreen());
        // Exactly one line proves that the second screen sent no sessionBegan to the removed
        // delegate.
        assertEquals(1, EngineLog.count(ENGINE + "HelpShiftDelegate_sessionBegan(31, 32)"));
    }

    @Test
    public void contactUsPolicyIsReadByOrdinal() {
        List<Object> received = new ArrayList<>();
        // initialize takes a factory for the implementation, so the link below builds on the
        // proxy. The proxy records only setEnableContactUs arguments and returns null for every
        // call.
        AndroidHelpShiftProtocol.initialize(() -> (HelpShiftProtocol) Proxy.newProxyInstance(
                HelpShiftProtocol.class.getClassLoader(), new Class<?>[]{HelpShiftProtocol.class},
                (proxy, method, args) -> {
                    if (method.getName().equals("setEnableContactUs")) received.add(args[0]);
                    return null;
                }));
        int handle = AndroidHelpShiftProtocol.link();

        // A one-byte null flag followed by a 4-byte ordinal: ordinal 3 decodes to never and
        // ordinal 0 to always.
        AndroidHelpShiftProtocol.setEnableContactUs(handle, new byte[]{0, 0, 0, 0, 3});
        AndroidHelpShiftProtocol.setEnableContactUs(handle, new byte[]{0, 0, 0, 0, 0});
        // A single byte 1 sets the null flag and decodes to null; two zero bytes also end as null
        // instead of throwing.
        AndroidHelpShiftProtocol.setEnableContactUs(handle, new byte[]{1});
        AndroidHelpShiftProtocol.setEnableContactUs(handle, new byte[]{0, 0});

        assertEquals(ContactUsPolicy.never, received.get(0));
        assertEquals(ContactUsPolicy.always, received.get(1));
        assertNull(received.get(2));
        assertNull(received.get(3));
    }
}
