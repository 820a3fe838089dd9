// Stand-in for the Fyber ad SDK's video cache manager (no registry serves it). The stand-in has
// no ad cache, so pausing and resuming its downloads has nothing to act on.
package com.fyber.cache;

import android.content.Context;

public final class CacheManager {
    private CacheManager() {
    }

    public static void pauseDownloads(Context context) {
    }

    public static void resumeDownloads(Context context) {
    }
}
