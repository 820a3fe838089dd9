// Stand-in for the ironSource LevelPlay mediation SDK (com.unity3d.mediation), which no registry serves.
// It loads and shows ads without a network, on the main thread, and never pays (revenue 0).
package com.unity3d.mediation;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.unity3d.mediation.impression.LevelPlayImpressionData;
import com.unity3d.mediation.impression.LevelPlayImpressionDataListener;
import com.unity3d.mediation.segment.LevelPlaySegment;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

public final class LevelPlay {
    private static final Handler MAIN = new Handler(Looper.getMainLooper());
    private static final List<LevelPlayImpressionDataListener> impressionListeners = new CopyOnWriteArrayList<>();
    private static final Map<String, String> metaData = new ConcurrentHashMap<>();
    private static volatile LevelPlayInitRequest initRequest;
    private static volatile Boolean consent;
    private static volatile LevelPlaySegment segment;

    private LevelPlay() {
    }

    /**
     * Succeeds for any non-empty app key; answers on the main thread.
     */
    public static void init(Context context, LevelPlayInitRequest request, LevelPlayInitListener listener) {
        post(() -> {
            if (request.getAppKey() == null || request.getAppKey().isEmpty()) {
                listener.onInitFailed(new LevelPlayInitError(LevelPlayAdError.ERROR_CODE_INIT_FAILED, "Missing app key"));
            } else {
                initRequest = request;
                listener.onInitSuccess(new LevelPlayConfiguration());
            }
        });
    }

    public static boolean isInitialized() {
        return initRequest != null;
    }

    public static void addImpressionDataListener(LevelPlayImpressionDataListener listener) {
        impressionListeners.add(listener);
    }

    public static void setConsent(boolean hasConsent) {
        consent = hasConsent;
    }

    public static void setMetaData(String key, String value) {
        metaData.put(key, value);
    }

    public static void setSegment(LevelPlaySegment levelPlaySegment) {
        segment = levelPlaySegment;
    }

    public static LevelPlaySegment getSegment() {
        return segment;
    }

    /**
     * The real SDK logs its adapters' integration state; the stand-in has no adapters.
     */
    public static void validateIntegration(Context context) {
    }

    public static void launchTestSuite(Context context) {
    }

    static void post(Runnable runnable) {
        MAIN.post(runnable);
    }

    /**
     * Called by the ad objects once an ad was shown: every impression listener gets its data.
     */
    static void reportImpression(LevelPlayAdInfo adInfo) {
        LevelPlayImpressionData data = new LevelPlayImpressionData(adInfo,
                segment == null ? null : segment.getSegmentName());
        for (LevelPlayImpressionDataListener listener : impressionListeners) {
            listener.onImpressionSuccess(data);
        }
    }
}
