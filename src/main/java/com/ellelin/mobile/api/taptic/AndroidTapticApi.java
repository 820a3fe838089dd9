/*
 * Public entry point for haptics on Android. It reads the SDK level once at construction to fetch
 * the `Vibrator` and to pick an implementation. Every feedback call is then forwarded to that
 * implementation inside a catch-all. Building either implementation also registers it as the
 * effect decoder used by `AndroidVibrationEffectProtocol`.
 */
package com.ellelin.mobile.api.taptic;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.os.Vibrator;
import android.os.VibratorManager;
import android.util.Log;

import unnamed.TapticApiSupplier;

public class AndroidTapticApi implements TapticApiProtocol {

    private static final String LOG_TAG = "AndroidTapticApi";

    private final TapticApiProtocol implementation;

    /**
     * `VibratorManager` exists from API level S. Older levels fetch the `Vibrator` service
     * directly.
     */
    private AndroidTapticApi(Activity activity) {
        int sdkVersion = Build.VERSION.SDK_INT;

        Vibrator vibrator;
        if (sdkVersion >= Build.VERSION_CODES.S) {
            VibratorManager vibratorManager = (VibratorManager) activity.getSystemService(
                    Context.VIBRATOR_MANAGER_SERVICE);
            vibrator = vibratorManager.getDefaultVibrator();
        } else {
            vibrator = (Vibrator) activity.getSystemService(Context.VIBRATOR_SERVICE);
        }

        // `VibrationEffect` arrived in API level O, so lower levels get the implementation that
        // uses only durations and patterns.
        if (sdkVersion < Build.VERSION_CODES.O) {
            // Constructing either implementation replaces the supplier registered in
            // `AndroidVibrationEffectProtocol`, so the most recently built instance decodes later
            // effects.
            implementation = new AndroidLegacyTapticApi(vibrator);
        } else {
            implementation = new AndroidModernTapticApi(vibrator);
        }
    }

    public static TapticApiProtocol create(Activity activity) {
        return createInstance(activity);
    }

    /**
     * Must run before `AndroidTapticApiProtocol.link()`, which asks the registered supplier for
     * each new instance.
     */
    public static void initialize(Activity activity) {
        AndroidTapticApiProtocol.initialize(new TapticApiSupplier(activity));
    }

    private static TapticApiProtocol createInstance(Activity activity) {
        return new AndroidTapticApi(activity);
    }

    /**
     * Each forwarding method catches `Throwable`, so a platform failure is logged under `LOG_TAG`
     * and never reaches the caller.
     */
    @Override
    public void error() {
        try {
            implementation.error();
        } catch (Throwable e) {
            Log.e(LOG_TAG, "An error occurred in the error() method", e);
        }
    }

    @Override
    public void heavy() {
        try {
            implementation.heavy();
        } catch (Throwable e) {
            Log.e(LOG_TAG, "An error occurred in the heavy() method", e);
        }
    }

    @Override
    public void light() {
        try {
            implementation.light();
        } catch (Throwable e) {
            Log.e(LOG_TAG, "An error occurred in the light() method", e);
        }
    }

    @Override
    public void medium() {
        try {
            implementation.medium();
        } catch (Throwable e) {
            Log.e(LOG_TAG, "An error occurred in the medium() method", e);
        }
    }

    @Override
    public void selection() {
        try {
            implementation.selection();
        } catch (Throwable e) {
            Log.e(LOG_TAG, "An error occurred in the selection() method", e);
        }
    }

    @Override
    public void success() {
        try {
            implementation.success();
        } catch (Throwable e) {
            Log.e(LOG_TAG, "An error occurred in the success() method", e);
        }
    }

    @Override
    public void warning() {
        try {
            implementation.warning();
        } catch (Throwable e) {
            Log.e(LOG_TAG, "An error occurred in the warning() method", e);
        }
    }

}
