package com.ellelin.mobile.api.advertising;

/**
 * Receives the result of AdQuality sdk initialization.
 */
public interface AdQualityListener {
    /**
     * Callers of AdvertisingApi.initAdQuality never see ALREADY_INITIALIZED; it is turned into
     * onInitSuccess.
     */
    void onInitFailed(AdQualityErrorTypes error, String message);
    void onInitSuccess();
}
