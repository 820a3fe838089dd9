package com.ellelin.mobile.api.taptic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Vibrator;
import android.os.VibratorManager;

import com.pribeto.zombiesettlersv2.LauncherActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class TapticTest {

    private static Vibrator vibrator(Context context) {
        return ((VibratorManager) context.getSystemService(Context.VIBRATOR_MANAGER_SERVICE)).getDefaultVibrator();
    }

    @Test
    public void presetAndCustomEffectVibrate() {
        LauncherActivity activity = Robolectric.buildActivity(LauncherActivity.class).setup().get();
        int taptic = AndroidTapticApiProtocol.link();

        AndroidTapticApiProtocol.heavy(taptic);
        assertEquals(60, shadowOf(vibrator(activity)).getMilliseconds());

        // A waveform record with no delay: 0 ms off, 45 ms on at amplitude 200.
        int effect = AndroidVibrationEffectProtocol.link(new byte[] {(byte) 255, 1, 0, 0, 0, 0, 0, 0, 0, 45, 1, (byte) 200, 0});
        AndroidVibrationEffectProtocol.play(effect);
        assertEquals(45, shadowOf(vibrator(activity)).getMilliseconds());
        assertTrue(shadowOf(vibrator(activity)).isVibrating());
    }

    @Test
    public void handlesReuseLowestFreedSlotAndReportInvalidOnes() {
        Robolectric.buildActivity(LauncherActivity.class).setup();
        int a = AndroidTapticApiProtocol.link();
        int b = AndroidTapticApiProtocol.link();
        AndroidTapticApiProtocol.unlink(a);

        assertEquals(a, AndroidTapticApiProtocol.link());
        assertNull(AndroidTapticApiProtocol.getImplementation(b + 500));
        assertTrue(ShadowLog.getLogs().stream().anyMatch(l -> l.msg.contains("Invalid handle: " + (b + 500))));
    }
}
