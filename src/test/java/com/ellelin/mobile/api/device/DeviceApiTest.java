package com.ellelin.mobile.api.device;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.media.AudioManager;
import android.view.Surface;

import com.pribeto.zombiesettlersv2.EngineLog;
import com.pribeto.zombiesettlersv2.LauncherActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class DeviceApiTest {

    @Test
    public void surfaceSizeFromGameViewReachesEngineListener() throws Exception {
        LauncherActivity activity = Robolectric.buildActivity(LauncherActivity.class).setup().get();
        int handle = AndroidDeviceApiProtocol.link();
        AndroidDeviceApiProtocol.addDisplayMetricsChangedListener(handle, 4001, 4002);

        // What the GL thread does when the surface gets its size.
        activity.getView().onSurfaceChanged(null, 1234, 567);

        // Not null, width 1234, height 567.
        assertNotNull(EngineLog.await("com.ellelin.mobile.api.device.AndroidDeviceApiProtocol.DisplayMetricsChangedListener_onDisplayMetricsChanged(4001, 4002, "
                + "[0, 0, 0, 4, -46, 0, 0, 2, 55, "));
    }

    @Test
    public void musicVolumeChangeReachesEngineListener() throws Exception {
        LauncherActivity activity = Robolectric.buildActivity(LauncherActivity.class).setup().get();
        int handle = AndroidDeviceApiProtocol.link();
        AndroidDeviceApiProtocol.addMediaVolumeStateListener(handle, 4101, 4102);

        AudioManager audioManager = (AudioManager) activity.getSystemService(Context.AUDIO_SERVICE);
        audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, 0, 0);
        activity.sendBroadcast(new Intent(VolumeChangesBroadcastReceiver.VOLUME_CHANGED_ACTION)
                .putExtra(VolumeChangesBroadcastReceiver.EXTRA_VOLUME_STREAM_TYPE, AudioManager.STREAM_MUSIC));
        ShadowLooper.idleMainLooper();

        assertEquals(false, AndroidDeviceApiProtocol.isMediaVolumeOn(handle));
        assertNotNull(EngineLog.await("com.ellelin.mobile.api.device.AndroidDeviceApiProtocol.MediaVolumeStateListener_onMediaVolumeStateChanged(4101, 4102, false)"));
    }

    @Test
    public void deviceFactsAndGameOrientation() {
        LauncherActivity activity = Robolectric.buildActivity(LauncherActivity.class).setup().get();
        int handle = AndroidDeviceApiProtocol.link();

        assertEquals("3.4.1", AndroidDeviceApiProtocol.getAppVersion(handle));
        assertEquals("robolectric", AndroidDeviceApiProtocol.getInfo(handle, "Model", "none"));
        assertEquals("none", AndroidDeviceApiProtocol.getInfo(handle, "NoSuchKey", "none"));
        // Orientation LANDSCAPE_LEFT (ordinal 3) in the null-flag format.
        AndroidDeviceApiProtocol.setGameInterfaceOrientation(handle, new byte[] {0, 0, 0, 0, 3});
        ShadowLooper.idleMainLooper();
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, activity.getRequestedOrientation());
    }

    @Test
    public void displayRotationReachesEngineOrientationListener() throws Exception {
        LauncherActivity activity = Robolectric.buildActivity(LauncherActivity.class).setup().get();
        int handle = AndroidDeviceApiProtocol.link();
        AndroidDeviceApiProtocol.setDeviceOrientationListener(handle, 4201, 4202);

        Shadows.shadowOf(activity.getWindowManager().getDefaultDisplay()).setRotation(Surface.ROTATION_90);
        ShadowLooper.idleMainLooper();

        // Interface LANDSCAPE_LEFT (3), device still UNKNOWN (0).
        assertNotNull(EngineLog.await("com.ellelin.mobile.api.device.AndroidDeviceApiProtocol.DeviceOrientationListener_onDeviceOrientationChanged(4201, 4202, [0, 0, 0, 0, 3], [0, 0, 0, 0, 0])"));
    }

    /**
     * Freed handles are reused lowest first; an out-of-range handle is reported, not thrown.
     */
    @Test
    public void handlesReuseLowestFreedSlotAndReportInvalidOnes() {
        Robolectric.buildActivity(LauncherActivity.class).setup();
        int a = AndroidDeviceApiProtocol.link();
        int b = AndroidDeviceApiProtocol.link();
        int c = AndroidDeviceApiProtocol.link();
        AndroidDeviceApiProtocol.unlink(c);
        AndroidDeviceApiProtocol.unlink(a);

        assertEquals(a, AndroidDeviceApiProtocol.link());
        assertEquals(c, AndroidDeviceApiProtocol.link());
        assertNull(AndroidDeviceApiProtocol.getImplementation(-1));
        AndroidDeviceApiProtocol.unlink(b + 1000);
        assertTrue(ShadowLog.getLogs().stream().anyMatch(l -> l.msg.contains("Invalid handle: " + (b + 1000))));
    }
}
