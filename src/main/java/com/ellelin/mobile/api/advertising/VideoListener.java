package com.ellelin.mobile.api.advertising;

/**
 * Outcome of showing a rewarded or interstitial ad.
 */
public interface VideoListener {
    void onVideoAborted(AdvertisingTypes adType);

    void onVideoError(AdvertisingError error, String description, AdvertisingTypes adType);

    void onVideoFinished(AdvertisingTypes adType);
}
