/*
 * Shared base for both Android taptic implementations. It holds the `Vibrator` and decodes
 * serialized effect bytes into objects built by the subclass factories. Its constructor registers
 * the instance as the decoder for `AndroidVibrationEffectProtocol`, so effect handles depend on
 * which implementation was built last.
 */
package com.ellelin.mobile.api.taptic;

import android.os.Vibrator;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;

import unnamed.Failures;

abstract class BaseAndroidTapticApi implements TapticApiProtocol, AndroidVibrationEffectProtocol.Supplier {

    protected final Vibrator vibrator;

    public BaseAndroidTapticApi(Vibrator vibrator) {
        this.vibrator = vibrator;
        // Registers `this` before the subclass constructor body runs, so `get` may be called
        // before the subclass fields are assigned.
        AndroidVibrationEffectProtocol.initialize(this);
    }

    public abstract VibrationEffectProtocol createOneShot(long duration, int amplitude);

    public abstract VibrationEffectProtocol createPredefined(PredefinedVibrationEffect predefinedEffect);

    public abstract VibrationEffectProtocol createWaveform(long[] timings, int[] amplitudes);

    /**
     * Decodes a serialized effect: a predefined effect index below 255,
     * otherwise a count followed by timing pairs with optional amplitudes.
     */
    @Override
    public VibrationEffectProtocol get(byte[] bytes) {
        try {
            DataInputStream di = new DataInputStream(new ByteArrayInputStream(bytes));
            // Values 0 to 254 index into `PredefinedVibrationEffect.values()`. An index at or past
            // the number of constants throws `ArrayIndexOutOfBoundsException`, which the
            // `IOException` catch does not handle.
            int type = di.readUnsignedByte();
            if (type < 255) {
                PredefinedVibrationEffect[] predefinedEffects = PredefinedVibrationEffect.values();
                return createPredefined(predefinedEffects[type]);
            }
            int count = di.readUnsignedByte();
            // Each segment fills two slots: an even index for the off time and an odd index for
            // the on time. Even amplitude slots stay 0.
            long[] timings = new long[count*2];
            int[] amplitudes = new int[count*2];
            for (int i=0; i<count; i++) {
                // `readInt` is big-endian, and each timing is a signed 32-bit value widened to
                // `long`.
                timings[i*2] = di.readInt();
                timings[i*2+1] = di.readInt();
                // A false flag stores -1, which the platform reads as its default amplitude.
                amplitudes[i*2+1] = di.readBoolean() ? di.readUnsignedByte() : -1;
                if (di.readBoolean()) {
                    di.readByte(); // optional byte, not used here
                }
            }
            // Example: bytes 255, 1, int 0, int 50, true, 200, false give timings {0, 50} and
            // amplitudes {0, 200}. That produces `createOneShot(50, 200)`. A nonzero leading off
            // time keeps the waveform path instead.
            if ((count == 1) && (timings[0] == 0)) {
                return createOneShot(timings[1], amplitudes[1]);
            }
            return createWaveform(timings, amplitudes);
        } catch (IOException ex) {
            Failures.unexpected();
            return null;
        }
    }

}
