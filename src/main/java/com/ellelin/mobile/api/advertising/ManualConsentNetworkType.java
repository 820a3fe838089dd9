package com.ellelin.mobile.api.advertising;

/**
 * Ad networks behind the mediation that take a consent answer of their own. Sent by the engine as
 * the ordinal: keep this order.
 */
public enum ManualConsentNetworkType {
    ADMOB,
    APPLOVIN,
    CHARTBOOST,
    META,
    UNITY_ADS,
    LIFTOFF,
    INMOBI,
    MINTEGRAL,
    PANGLE,
    DIGITAL_TURBINE
}
