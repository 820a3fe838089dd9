package com.ellelin.mobile.api.tracking;

/**
 * Sent to native code by ordinal. Android has no tracking authorization prompt, so
 * AndroidTrackingApi only ever reports NOT_DETERMINED.
 */
public enum AuthorizationStatus {
    NOT_DETERMINED
}
