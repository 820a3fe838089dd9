package com.ellelin.mobile.api.advertising;

/**
 * Ad errors. Sent to the engine as the ordinal: keep this order.
 */
public enum AdvertisingError {
    // Anything not listed below
    UNKNOWN_ERROR,
    // The mediation SDK failed to initialize, or a call came before it did
    NOT_INITIALIZED,
    // No network connection
    NO_CONNECTION,
    // Loading an ad failed
    LOAD_FAILED,
    // No ad was loaded when it was to be shown
    NONE_VIDEO,
    // Showing a loaded ad failed
    SHOW_FAILED,
    // The placement or ad unit is capped
    CAPPED,
    // A video ended with an unexpected result
    VIDEO_RESULT_ERROR,
    // The list of playables could not be fetched
    PLAYABLE_REQUEST_FAILED,
    // The playable screen reported an error
    NATIVE_PLAYABLE_ERROR
}
