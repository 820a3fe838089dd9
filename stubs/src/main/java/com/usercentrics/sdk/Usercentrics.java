// Stand-in for the Usercentrics consent SDK (com.usercentrics.sdk), which no registry serves.
package com.usercentrics.sdk;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

import unnamed.SetupError;

/**
 * Entry point: initialize with the setting to load, then wait for isReady. The consent settings
 * server is not part of this build: every setting holds the services listed in services.csv (in
 * this package's resources), whose consents follow the user's banner decision, kept on the device
 * per setting.
 */
public final class Usercentrics {
    private static UsercentricsSDK instance;
    private static SetupError initError;

    private Usercentrics() {
    }

    public static synchronized void initialize(Context context, UsercentricsOptions options) {
        instance = null;
        initError = null;
        boolean hasSettings = options != null && options.getSettingsId() != null && !options.getSettingsId().isEmpty();
        boolean hasRuleSet = options != null && options.getRuleSetId() != null && !options.getRuleSetId().isEmpty();
        if (hasSettings == hasRuleSet) {
            initError = new SetupError("Give either a settings id or a rule set id");
            return;
        }
        instance = new UsercentricsSDK(context.getApplicationContext(), hasSettings ? options.getSettingsId() : options.getRuleSetId());
    }

    /** Answers on the main thread, like the SDK. */
    public static void isReady(final Function1<? super UsercentricsReadyStatus, Unit> onSuccess,
                               final Function1<? super SetupError, Unit> onFailure) {
        final UsercentricsSDK sdk;
        final SetupError error;
        synchronized (Usercentrics.class) {
            sdk = instance;
            error = sdk == null && initError == null ? new SetupError("Usercentrics was not initialized") : initError;
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (sdk != null) {
                    onSuccess.invoke(sdk.readyStatus());
                } else {
                    onFailure.invoke(error);
                }
            }
        });
    }

    public static synchronized UsercentricsSDK getInstance() {
        if (instance == null) {
            throw new IllegalStateException("Usercentrics is not ready");
        }
        return instance;
    }

    public static synchronized void reset() {
        instance = null;
        initError = null;
    }
}
