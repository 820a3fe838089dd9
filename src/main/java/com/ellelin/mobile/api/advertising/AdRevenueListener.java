package com.ellelin.mobile.api.advertising;

/**
 * Impression-level revenue of shown ads.
 */
public interface AdRevenueListener {
    void onAdRevenueEmpty();

    void onAdRevenueReceived(ImpressionLevelData impressionLevelData);
}
