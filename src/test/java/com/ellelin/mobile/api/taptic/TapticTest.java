/*
 * Checks that the taptic bridges drive the device vibrator, reading the duration back from the
 * Robolectric vibrator shadow. One case plays a preset and the other plays an effect the engine
 * sends as bytes.
 */
package com.ellelin.mobile.api.taptic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Vibrator;
import android.os.VibratorManager;

import com.pribeto.zombiesettlersv2.LauncherActivity;

import com.pribeto.zombiesettlersv2.EngineLog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class TapticTest {

    /**
     * Uses the VibratorManager's default vibrator, whose shadow records the duration and state
     * asserted below.
     */
    private static Vibrator vibrator(Context context) {
        return ((VibratorManager) context.getSystemService(Context.VIBRATOR_MANAGER_SERVICE)).getDefaultVibrator();
    }

    @Test
    public void presetAndCustomEffectVibrate() {
        LauncherActivity activity = EngineLog.start();
        // The handle that link returns is what the preset call needs.
        int taptic = AndroidTapticApiProtocol.link();

        AndroidTapticApiProtocol.heavy(taptic);
        // The heavy preset is recorded as a single 60 ms vibration.
        assertEquals(60, shadowOf(vibrator(activity)).getMilliseconds());

        // A waveform record with no delay: 0 ms off, 45 ms on at amplitude 200.
        int effect = AndroidVibrationEffectProtocol.link(new byte[] {(byte) 255, 1, 0, 0, 0, 0, 0, 0, 0, 45, 1, (byte) 200, 0});
        AndroidVibrationEffectProtocol.play(effect);
        assertEquals(45, shadowOf(vibrator(activity)).getMilliseconds());
        assertTrue(shadowOf(vibrator(activity)).isVibrating());
    }
}
