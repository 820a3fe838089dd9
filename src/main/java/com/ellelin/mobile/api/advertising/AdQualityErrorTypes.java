package com.ellelin.mobile.api.advertising;

/**
 * Reasons passed to AdQualityListener.onInitFailed. AdvertisingApi treats ALREADY_INITIALIZED as
 * success and marks AdQuality as initialized.
 */
public enum AdQualityErrorTypes {

    // Initialization failed for some reasons
    UNKNOWN_ERROR,

    // AdQuality SDK is already shutdown
    SHUTDOWN,

    // Configuration parameter user id is incorrect
    ILLEGAL_USER_ID,

    // Configuration parameter application id is incorrect
    ILLEGAL_APP_ID,

    // Exception happened during initialization
    EXCEPTION_ON_INIT,

    // Device doesn't have network connection
    NO_NETWORK_CONNECTION,

    // Loading the configuration timed out
    CONFIG_LOAD_TIMEOUT,

    // Loading the connector timed out
    CONNECTOR_LOAD_TIMEOUT,

    // Unsupported ad network version
    AD_NETWORK_VERSION_NOT_SUPPORTED,

    // Found sdk that requires newer Ad Quality sdk
    AD_NETWORK_SDK_REQUIRES_NEWER_AD_QUALITY_SDK,

    // Already initialized
    ALREADY_INITIALIZED
}
