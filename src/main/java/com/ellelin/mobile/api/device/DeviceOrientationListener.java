/*
 * Receives the current interface orientation with the new device orientation.
 */
package com.ellelin.mobile.api.device;

public interface DeviceOrientationListener {
    void onDeviceOrientationChanged(Orientation currentInterfaceOrientation, Orientation newDeviceOrientation);
}
