package com.ellelin.mobile.api.device;

/**
 * The ordinal crosses to native code.
 */
public enum DeviceFormFactor {
    PHONE,
    TABLET
}
