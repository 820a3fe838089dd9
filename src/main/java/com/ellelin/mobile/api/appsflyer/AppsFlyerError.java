package com.ellelin.mobile.api.appsflyer;

/**
 * Why conversion data failed. Native code receives the ordinal.
 */
public enum AppsFlyerError {
    CONVERSION_DATA_FAILURE
}
