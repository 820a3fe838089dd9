/*
 * Tests touch and key input travelling from the game view into the user-interaction bridge.
 * Touches dispatched on the view reach the registered motion listener as a serialized
 * MotionEventListener_onMotionEvent line. Only one motion listener is current at a time, and each
 * add replaces the previous one. Keys are checked against a plain Java listener added through
 * AndroidUserInteractionApi.getInstance, which collects MotionEventData objects directly.
 */
package com.ellelin.mobile.api.interaction;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.view.KeyEvent;
import android.view.MotionEvent;

import com.ellelin.mobile.android.AndroidGlView;
import com.ellelin.mobile.utils.input.MotionEventData;
import com.ellelin.mobile.utils.input.MotionEventType;
import com.pribeto.zombiesettlersv2.EngineLog;
import com.pribeto.zombiesettlersv2.LauncherActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class UserInteractionTest {

    @Test
    public void touchOnGameViewReachesEngineListener() throws Exception {
        LauncherActivity activity = EngineLog.start();
        int handle = AndroidUserInteractionApiProtocol.link();
        // 2001/2002 are the pointers echoed back as the callback's first arguments.
        AndroidUserInteractionApiProtocol.addMotionEventListener(handle, 2001, 2002);

        // downTime and eventTime 0, ACTION_DOWN at (10, 20), no meta state.
        activity.getView().dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 20, 0));

        assertNotNull(EngineLog.await("com.ellelin.mobile.api.interaction.AndroidUserInteractionApiProtocol.MotionEventListener_onMotionEvent(2001, 2002, "
                // Not null, type POINTER_DOWN (ordinal 0), x 10, y 20.
                + "[0, 0, 0, 0, 0, 0, 0, 0, 0, 10, 0, 0, 0, 20, "));
    }

    /** The engine removes a listener through a new wrapper with its pointers; a replaced one's removal keeps the current. */
    @Test
    public void removingAReplacedListenerKeepsTheCurrentOne() throws Exception {
        LauncherActivity activity = EngineLog.start();
        int handle = AndroidUserInteractionApiProtocol.link();
        AndroidUserInteractionApiProtocol.addMotionEventListener(handle, 2001, 2002);
        // The second add replaces the first as the current listener.
        AndroidUserInteractionApiProtocol.addMotionEventListener(handle, 2003, 2004);
        // Removing the replaced 2001/2002 pair leaves 2003/2004 in place, so the next touch still
        // reaches it.
        AndroidUserInteractionApiProtocol.removeMotionEventListener(handle, 2001, 2002);
        activity.getView().dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 20, 0));
        assertNotNull(EngineLog.await("com.ellelin.mobile.api.interaction.AndroidUserInteractionApiProtocol.MotionEventListener_onMotionEvent(2003, 2004, "));

        AndroidUserInteractionApiProtocol.removeMotionEventListener(handle, 2003, 2004);
        // This up event happens while no listener is set, so it reaches nobody.
        activity.getView().dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 10, 20, 0));
        AndroidUserInteractionApiProtocol.addMotionEventListener(handle, 2005, 2006);
        activity.getView().dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 20, 0));
        assertNotNull(EngineLog.await("com.ellelin.mobile.api.interaction.AndroidUserInteractionApiProtocol.MotionEventListener_onMotionEvent(2005, 2006, "));
        // Exactly one line for 2003/2004, from the first touch only: neither the up event nor the
        // later down reached it.
        assertEquals(1, EngineLog.count("com.ellelin.mobile.api.interaction.AndroidUserInteractionApiProtocol.MotionEventListener_onMotionEvent(2003, 2004, "));
    }

    /**
     * Mapped keys become virtual key codes; unmapped keys, and every key while the soft keyboard
     * is active, are left to the system. The back button arrives as BUTTON_BACK.
     */
    @Test
    public void keysAreMappedOrLeftToTheSystem() {
        LauncherActivity activity = EngineLog.start();
        List<MotionEventData> events = new ArrayList<>();
        // The listener is added directly on the singleton, so events arrive as objects without the
        // engine serialization.
        AndroidUserInteractionApi.getInstance().addMotionEventListener(events::add);
        AndroidGlView view = activity.getView();

        // Through the activity, as the system dispatches it: the focused game view gets it.
        assertTrue(activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_LEFT)));
        // VOLUME_UP is unmapped, so onKeyDown returns false and adds no event.
        assertFalse(view.onKeyDown(KeyEvent.KEYCODE_VOLUME_UP, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP)));
        // Back becomes the second event, as BUTTON_BACK.
        activity.onBackPressed();
        AndroidUserInteractionApi.getInstance().startTextInput("", false);
        // With the soft keyboard active, even A is not consumed and adds nothing.
        assertFalse(view.onKeyDown(KeyEvent.KEYCODE_A, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_A)));

        // Exactly two events: one from DPAD_LEFT and one from back.
        assertEquals(2, events.size());
        assertEquals(MotionEventType.PRESSED_KEY, events.get(0).getMotionEventType());
        assertEquals(37, events.get(0).getKeyCode());
        assertEquals(MotionEventType.BUTTON_BACK, events.get(1).getMotionEventType());
    }
}
