/*
 * Robolectric tests that check LauncherActivity drives the engine's NativeApp calls in the right
 * order. Both tests start the activity through EngineLog.launch and read the engine's calls back
 * as text lines from EngineLog. One test walks a full lifecycle and waits for each matching line:
 * start, surface creation, focus changes, pause and resume, low memory, then teardown. The other
 * test blocks the GL thread while the activity is paused and resumed quickly, then checks that
 * every suspend and resume still arrives once, alternating.
 */
package com.pribeto.zombiesettlersv2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.FrameLayout;

import com.ellelin.mobile.android.AndroidGlView;

import java.util.Arrays;
import java.util.concurrent.CountDownLatch;
import java.util.stream.Collectors;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class LauncherActivityTest {
    @Test
    public void startHostsTheEngineAndPassesItTheLifecycle() throws Exception {
        ActivityController<LauncherActivity> controller = EngineLog.launch();
        LauncherActivity activity = controller.get();

        // NativeApp.init tells the engine first: no other engine call of the start comes before it.
        assertEquals("com.ellelin.mobile.android.NativeApp.onInit()",
                EngineLog.lines().stream().filter(line -> !line.endsWith(".onClassLoad()")).findFirst().orElse(null));
        // The view exists before super.onCreate, so the base class put it into the content root.
        AndroidGlView view = activity.getView();
        // The view's parent, not the view itself, must be the content root's first child, so the
        // view sits inside one wrapping container.
        assertSame(view.getParent(), ((FrameLayout) activity.findViewById(android.R.id.content)).getChildAt(0));

        // The surface callbacks are driven by hand with null GL and config arguments and an 800 by
        // 480 size, so the code they reach must not use those arguments; the awaited
        // onCanvasCreated( prefix leaves the size unchecked.
        view.onSurfaceCreated(null, null);
        view.onSurfaceChanged(null, 800, 480);
        assertNotNull(EngineLog.await("com.ellelin.mobile.android.NativeApp.onCanvasCreated("));
        assertNotNull(EngineLog.await("com.ellelin.mobile.android.NativeApp.onStart()"));
        int flags = activity.getWindow().getDecorView().getSystemUiVisibility();
        assertTrue((flags & View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY) != 0);

        // Window focus maps to onPause and onUnpause, kept apart from the activity's own pause and
        // resume, which map to onSuspend and onResume below.
        activity.onWindowFocusChanged(false);
        assertNotNull(EngineLog.await("com.ellelin.mobile.android.NativeApp.onPause()"));
        activity.onWindowFocusChanged(true);
        assertNotNull(EngineLog.await("com.ellelin.mobile.android.NativeApp.onUnpause()"));
        controller.pause();
        assertNotNull(EngineLog.await("com.ellelin.mobile.android.NativeApp.onSuspend()"));
        controller.resume();
        assertNotNull(EngineLog.await("com.ellelin.mobile.android.NativeApp.onResume()"));
        activity.getApplication().onLowMemory();
        assertNotNull(EngineLog.await("com.ellelin.mobile.android.NativeApp.onLowMemory()"));
        // Full teardown; of its engine calls only onStop is checked.
        controller.pause().stop().destroy();
        assertNotNull(EngineLog.await("com.ellelin.mobile.android.NativeApp.onStop()"));
    }

    /** Pauses and resumes that come before the GL thread runs reach the engine once each, in order. */
    @Test
    public void quickPausesAndResumesReachTheEngineOnceEach() throws Exception {
        ActivityController<LauncherActivity> controller = EngineLog.launch();
        AndroidGlView view = controller.get().getView();
        // Keeps the GL thread busy on this task until the latch opens, so the five lifecycle calls
        // below arrive while it cannot run anything queued.
        CountDownLatch busy = new CountDownLatch(1);
        view.queueEvent(() -> {
            try {
                busy.await();
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
        });
        controller.pause().resume().pause().resume().pause();
        busy.countDown();
        controller.resume();
        // A last queued task that the test waits for before it reads the log.
        CountDownLatch done = new CountDownLatch(1);
        view.queueEvent(done::countDown);
        EngineLog.await(() -> done.getCount() == 0, "the GL thread's queue");

        String suspend = "com.ellelin.mobile.android.NativeApp.onSuspend()";
        String resume = "com.ellelin.mobile.android.NativeApp.onResume()";
        // Three pauses and three resumes in all (five calls while blocked, one after) must give
        // exactly three onSuspend and three onResume lines, alternating, with none merged or
        // dropped.
        assertEquals(Arrays.asList(suspend, resume, suspend, resume, suspend, resume),
                EngineLog.lines().stream().filter(line -> line.equals(suspend) || line.equals(resume)).collect(Collectors.toList()));
    }
}
