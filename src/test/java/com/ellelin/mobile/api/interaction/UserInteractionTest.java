package com.ellelin.mobile.api.interaction;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertEquals;

import android.view.KeyEvent;
import android.view.MotionEvent;

import com.pribeto.zombiesettlersv2.LauncherActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class UserInteractionTest {

    @Test
    public void touchOnGameViewReachesEngineListener() throws Exception {
        LauncherActivity activity = Robolectric.buildActivity(LauncherActivity.class).setup().get();
        int handle = AndroidUserInteractionApiProtocol.link();
        AndroidUserInteractionApiProtocol.addMotionEventListener(handle, 2001, 2002);

        activity.getView().dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 20, 0));
        activity.onBackPressed();

        assertNotNull(EngineLog.awaitLine("MotionEventListener_onMotionEvent(2001, 2002, "));
    }
}
