package com.ellelin.mobile.api;

import com.ellelin.mobile.app.PlatformType;

/**
 * The device as the Java front ends see it.
 */
public interface DeviceApi {
    PlatformType getPlatformType();
}
