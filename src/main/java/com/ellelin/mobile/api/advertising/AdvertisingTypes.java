package com.ellelin.mobile.api.advertising;

/**
 * Ad formats. Sent to the engine as the ordinal: keep this order.
 */
public enum AdvertisingTypes {
    REWARD,
    INTERSTITIAL
}
