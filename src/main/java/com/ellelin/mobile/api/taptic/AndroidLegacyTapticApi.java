/*
 * Supplies haptic feedback through the older `Vibrator` calls that take only durations and on/off
 * patterns, with no amplitude. The direct methods such as `success()` vibrate at once. The
 * `create*` factories instead return effect objects whose `play()` vibrates later. Both paths
 * share the outer `vibrator`, and the factories reuse the same three pattern arrays.
 */
package com.ellelin.mobile.api.taptic;

import android.os.Vibrator;
import android.util.Log;

import unnamed.Unreachable;

class AndroidLegacyTapticApi extends BaseAndroidTapticApi {

    /**
     * Each pattern is in the `Vibrator.vibrate(long[], int)` format, in milliseconds: a delay
     * before the first pulse, then alternating on and off durations. So {0, 10, 4, 6} means no
     * delay, 10 on, 4 off, 6 on.
     */
    private final long[] successPattern = new long[] { 0L, 10L, 4L, 6L };
    private final long[] warningPattern = new long[] { 0L, 20L, 8L, 12L };
    private final long[] errorPattern = new long[] { 0L, 20L, 2L, 5L, 15L, 18L };

    public AndroidLegacyTapticApi(Vibrator vibrator) {
        super(vibrator);
    }

    @Override
    public VibrationEffectProtocol createOneShot(long duration, int amplitude) {
        // `amplitude` is dropped; only the duration reaches the vibrator.
        return new OneShotVibrationEffect(duration);
    }

    @Override
    public VibrationEffectProtocol createPredefined(PredefinedVibrationEffect predefinedEffect) {
        // `SOFT`, `LIGHT`, `MEDIUM`, `HEAVY`, `RIGID` and `TICK` become single pulses of fixed
        // length, since this path has no amplitude to tell them apart.
        switch (predefinedEffect) {
            case SUCCESS:
                return new WaveformVibrationEffect(successPattern);
            case WARNING:
                return new WaveformVibrationEffect(warningPattern);
            case ERROR:
                return new WaveformVibrationEffect(errorPattern);
            case SOFT:
                return new OneShotVibrationEffect(15);
            case LIGHT:
                return new OneShotVibrationEffect(10);
            case MEDIUM:
                return new OneShotVibrationEffect(30);
            case HEAVY:
                return new OneShotVibrationEffect(60);
            case RIGID:
                return new OneShotVibrationEffect(40);
            case TICK:
                return new OneShotVibrationEffect(20);
        }
        // Reached only if the enum gains a constant that the switch above does not handle.
        Unreachable.fail();
        return null;
    }

    @Override
    public VibrationEffectProtocol createWaveform(long[] timings, int[] amplitudes) {
        // Amplitude is not supported on this API range
        return new WaveformVibrationEffect(timings);
    }

    @Override
    public void error() {
        // A repeat index of -1 plays the pattern once instead of looping from that index.
        vibrator.vibrate(errorPattern, -1);
    }

    @Override
    public void heavy() {
        vibrator.vibrate(60);
    }

    @Override
    public void light() {
        vibrator.vibrate(10);
    }

    @Override
    public void medium() {
        vibrator.vibrate(30);
    }

    @Override
    public void selection() {
        vibrator.vibrate(20);
    }

    @Override
    public void success() {
        vibrator.vibrate(successPattern, -1);
    }

    @Override
    public void warning() {
        vibrator.vibrate(warningPattern, -1);
    }

    /**
     * An inner class, so `play()` uses the enclosing instance's `vibrator`. Any exception from the
     * platform is logged, not passed to the caller.
     */
    public class OneShotVibrationEffect implements VibrationEffectProtocol {
        private final long duration;

        public OneShotVibrationEffect(long duration) {
            this.duration = duration;
        }

        @Override
        public void play() {
            try {
                vibrator.vibrate(duration);
            } catch (Exception e) {
                Log.e(getClass().getSimpleName(), "failed to play " + this, e);
            }
        }

    }

    public class WaveformVibrationEffect implements VibrationEffectProtocol {
        private final long[] timings;

        public WaveformVibrationEffect(long[] timings) {
            this.timings = timings;
        }

        @Override
        public void play() {
            try {
                vibrator.vibrate(timings, -1);
            } catch (Exception e) {
                Log.e(getClass().getSimpleName(), "failed to play " + this, e);
            }
        }

    }

}
