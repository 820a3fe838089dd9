package com.ellelin.mobile.api.tracking;

/**
 * Sent to native code by ordinal. AgeRangeApi maps the Age Signals error codes -1 to -10 and -100
 * onto these; anything else is UNKNOWN.
 */
public enum AgeRangeError {
    API_NOT_AVAILABLE,
    STORE_NOT_FOUND,
    NETWORK_ERROR,
    PLAY_SERVICES_NOT_FOUND,
    CANNOT_BIND_TO_SERVICE,
    STORE_VERSION_OUTDATED,
    PLAY_SERVICES_VERSION_OUTDATED,
    CLIENT_TRANSIENT_ERROR,
    APP_NOT_OWNED,
    SDK_VERSION_OUTDATED,
    INTERNAL_ERROR,
    UNKNOWN
}
