package com.ellelin.mobile.api.advertising;

/**
 * Told each time an ad of its format loads or its data changes.
 */
public interface AdInfoListener {
    void onAdInfoChanged(AdInfo adInfo);

    void onAdLoaded(AdInfo adInfo);
}
