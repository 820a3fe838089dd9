package com.ellelin.mobile.api.tracking;

/**
 * Coarse conversion value, read by ordinal from native code.
 */
public enum CoarseValue {
    LOW,
    MEDIUM,
    HIGH
}
