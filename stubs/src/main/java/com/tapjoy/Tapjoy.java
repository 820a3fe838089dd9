// Stand-in for the Tapjoy offerwall SDK (com.tapjoy), which no registry serves.
// It connects and shows the offerwall without a network; the offerwall closes at once and never
// pays out any currency.
package com.tapjoy;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.Hashtable;

public final class Tapjoy {
    private static final Handler MAIN = new Handler(Looper.getMainLooper());
    private static final TJPrivacyPolicy PRIVACY_POLICY = new TJPrivacyPolicy();
    private static volatile boolean connected;
    private static volatile String userId;
    private static volatile TJSegment userSegment;

    private Tapjoy() {
    }

    /**
     * Connects for any non-empty SDK key; answers on the main thread.
     */
    public static boolean connect(Context context, String sdkKey, Hashtable<String, ?> flags, TJConnectListener listener) {
        MAIN.post(() -> {
            if (sdkKey == null || sdkKey.isEmpty()) {
                listener.onConnectFailure(TJError.CODE_NOT_CONNECTED, "Missing SDK key");
            } else {
                connected = true;
                listener.onConnectSuccess();
            }
        });
        return true;
    }

    public static boolean isConnected() {
        return connected;
    }

    public static void setUserID(String id, TJSetUserIDListener listener) {
        MAIN.post(() -> {
            if (!connected) {
                listener.onSetUserIDFailure("Tapjoy is not connected");
            } else {
                userId = id;
                listener.onSetUserIDSuccess();
            }
        });
    }

    public static void setUserSegment(TJSegment segment) {
        userSegment = segment;
    }

    public static TJPrivacyPolicy getPrivacyPolicy() {
        return PRIVACY_POLICY;
    }

    public static TJPlacement getPlacement(String name, TJPlacementListener listener) {
        return new TJPlacement(name, listener);
    }

    static void post(Runnable runnable) {
        MAIN.post(runnable);
    }
}
