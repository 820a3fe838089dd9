package com.ellelin.mobile.api.advertising;

import java.util.List;

/**
 * Video ad source that Advertising delegates to. Advertising wraps the listener given to playAd
 * and playInterstitialAd, so each play must end with one of onVideoAborted, onVideoError or
 * onVideoFinished. Otherwise the audio that was stopped for the ad is never restored.
 */
public interface AdAdapter {

    /**
     * Add ad listener
     */
    void addAdListener(AdListener listener);

    /**
     * Add ad listeners
     */
    void addAdListeners(List<AdListener> listeners);

    /**
     * Add ad revenue listener
     */
    void addAdRevenueListener(AdRevenueListener listener);

    /**
     * Add ad revenue listeners
     */
    void addAdRevenueListeners(List<AdRevenueListener> listeners);

    /**
     * Returns all ad listeners
     */
    List<AdListener> getAdListeners();

    /**
     * Returns all ad revenue listeners
     */
    List<AdRevenueListener> getAdRevenueListeners();

    /**
     * Returns a string which describes ad source
     */
    String getAdSource();

    /**
     * Initialize advertising
     */
    void initialize(InitializationListener listener);

    /**
     * Returns true if ad is available
     */
    boolean isAdAvailable();

    /**
     * Returns true if interstitial ad is available
     */
    boolean isInterstitialAdAvailable();

    /**
     * Ask to play video ad
     */
    void playAd(AdListener listener);

    /**
     * Ask to play interstitial video ad
     */
    void playInterstitialAd(AdListener listener);

    /**
     * Remove ad listener
     */
    void removeAdListener(AdListener listener);

    /**
     * Remove ad revenue listener
     */
    void removeAdRevenueListener(AdRevenueListener listener);

    /**
     * Remove all ad listeners
     */
    void removeAllAdListeners();

    /**
     * Remove all ad revenue listeners
     */
    void removeAllAdRevenueListener();

    /**
     * Ask to request ad
     */
    void requestAd();

    /**
     * Ask to request interstitial ad
     */
    void requestInterstitialAd();
}
