/*
 * Supplies haptic feedback through the `VibrationEffect` API, which adds per-pulse amplitude. The
 * seven direct methods replay effects built once in the constructor. The `create*` factories wrap
 * a fresh platform effect in an object whose `play()` vibrates later. The factory's predefined
 * effects are separate values from the fields. For example, `SUCCESS` from `createPredefined` is a
 * single 30 ms pulse at amplitude 180, while `success()` plays the three-step pattern.
 */
package com.ellelin.mobile.api.taptic;

import android.os.VibrationEffect;
import android.os.Vibrator;
import android.util.Log;

import unnamed.Unreachable;

class AndroidModernTapticApi extends BaseAndroidTapticApi {

    /**
     * Built once in the constructor so each direct call only hands an existing effect to the
     * vibrator.
     */
    private final VibrationEffect selectionEffect;
    private final VibrationEffect lightEffect;
    private final VibrationEffect mediumEffect;
    private final VibrationEffect heavyEffect;

    private final VibrationEffect successEffect;
    private final VibrationEffect warningEffect;
    private final VibrationEffect errorEffect;

    public AndroidModernTapticApi(Vibrator vibrator) {
        super(vibrator);

        // `createOneShot` takes a duration in milliseconds and an amplitude from 1 to 255.
        selectionEffect = VibrationEffect.createOneShot(20, 120);

        lightEffect = VibrationEffect.createOneShot(10, 85);

        mediumEffect = VibrationEffect.createOneShot(30, 170);

        heavyEffect = VibrationEffect.createOneShot(60, 255);

        // With no amplitude array, the timings alternate off and on starting with off. The
        // trailing -1 means no repeat.
        successEffect = VibrationEffect.createWaveform(
                new long[] {0, 10, 4, 6},
                -1);

        warningEffect = VibrationEffect.createWaveform(
                new long[] {0, 20, 8, 12},
                -1);

        errorEffect = VibrationEffect.createWaveform(
                new long[] {0, 20, 2, 5, 15, 18},
                -1);
    }

    @Override
    public VibrationEffectProtocol createOneShot(long duration, int amplitude) {
        return new OneShotVibrationEffect(duration, amplitude);
    }

    @Override
    public VibrationEffectProtocol createPredefined(PredefinedVibrationEffect predefinedEffect) {
        switch (predefinedEffect) {
            case SUCCESS:
                // Timings pair with amplitudes index by index: 0 ms at amplitude 0, then 30 ms at
                // 180.
                return new WaveformVibrationEffect(new long[] {0, 30}, new int[] {0, 180});

            case WARNING:
                return new WaveformVibrationEffect(new long[] {0, 20, 8, 12});

            case ERROR:
                // Traced pairwise: 0 ms off, 10 ms at 255, 10 ms off, then 30 ms at 255.
                return new WaveformVibrationEffect(
                        new long[] {0, 10, 10, 30},
                        new int[] {0, 255, 0, 255});

            case SOFT:
                return new OneShotVibrationEffect(15, 90);

            case RIGID:
                return new OneShotVibrationEffect(40, 255);

            case LIGHT:
                return new OneShotVibrationEffect(10, 50);

            case MEDIUM:
                return new OneShotVibrationEffect(25, 150);

            case HEAVY:
                return new OneShotVibrationEffect(60, 255);

            case TICK:
                return new OneShotVibrationEffect(5, 30);
        }
        // Reached only for a constant the switch does not handle.
        Unreachable.fail();
        return null;
    }

    @Override
    public VibrationEffectProtocol createWaveform(long[] timings, int[] amplitudes) {
        // `createWaveform(long[], int[], int)` requires both arrays to have the same length.
        // Because the platform effect is built in the constructor, a mismatch throws here rather
        // than inside `play()`.
        return new WaveformVibrationEffect(timings, amplitudes);
    }

    @Override
    public void error() {
        vibrator.vibrate(errorEffect);
    }

    @Override
    public void heavy() {
        vibrator.vibrate(heavyEffect);
    }

    @Override
    public void light() {
        vibrator.vibrate(lightEffect);
    }

    @Override
    public void medium() {
        vibrator.vibrate(mediumEffect);
    }

    @Override
    public void selection() {
        vibrator.vibrate(selectionEffect);
    }

    @Override
    public void success() {
        vibrator.vibrate(successEffect);
    }

    @Override
    public void warning() {
        vibrator.vibrate(warningEffect);
    }



    public class OneShotVibrationEffect extends BaseVibrationEffect {
        public OneShotVibrationEffect(long duration, int amplitude) {
            super(VibrationEffect.createOneShot(duration, amplitude));
        }
    }

    public class WaveformVibrationEffect extends BaseVibrationEffect {
        public WaveformVibrationEffect(long[] timings) {
            // No amplitude array is given, so the timings are read as alternating off and on
            // segments.
            super(VibrationEffect.createWaveform(timings, -1));
        }
        public WaveformVibrationEffect(long[] timings, int[] amplitudes) {
            super(VibrationEffect.createWaveform(timings, amplitudes, -1));
        }
    }

    /**
     * Holds an already built platform effect so that `play()` only has to hand it to the outer
     * `vibrator`.
     */
    public class BaseVibrationEffect implements VibrationEffectProtocol {

        private final VibrationEffect effect;

        public BaseVibrationEffect(VibrationEffect effect) {
            this.effect = effect;
        }

        @Override
        public void play() {
            try {
                vibrator.vibrate(effect);
            } catch (Exception e) {
                // Playback failures are logged with the subclass name and swallowed.
                Log.e(getClass().getSimpleName(), "failed to play " + this, e);
            }
        }

    }
}
