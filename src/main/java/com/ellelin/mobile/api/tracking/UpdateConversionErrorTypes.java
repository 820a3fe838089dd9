package com.ellelin.mobile.api.tracking;

/**
 * Sent to native code by ordinal. AndroidTrackingApi never reports a conversion update error, so
 * no value is declared.
 */
public enum UpdateConversionErrorTypes {
}
