/*
 * Declares what the engine can ask of the device: identity, app version, ABI, install source,
 * locale, language, time zone, display metrics, form factor and info entries. It also covers the
 * game interface orientation, loading stage, landscape insets and exit. Display metrics and media
 * volume changes use add/remove listener pairs, while the orientation listener uses a set/remove
 * pair.
 */
package com.ellelin.mobile.api.device;

import java.util.Map;

/**
 * Device facts and listeners the engine reaches through AndroidDeviceApiProtocol handles.
 */
public interface DeviceApiProtocol {
    void exit();

    void addDisplayMetricsChangedListener(DisplayMetricsChangedListener listener);

    void removeDisplayMetricsChangedListener(DisplayMetricsChangedListener listener);

    void addMediaVolumeStateListener(MediaVolumeStateListener listener);

    void removeMediaVolumeStateListener(MediaVolumeStateListener listener);

    void setDeviceOrientationListener(DeviceOrientationListener listener);

    void removeDeviceOrientationListener(DeviceOrientationListener listener);

    String getABI();

    String getAppVersion();

    String getDefaultLanguage();

    String getDeviceId();

    DisplayMetricsData getDisplayMetricsData();

    DeviceFormFactor getFormFactor();

    Orientation getGameInterfaceOrientation();

    void setGameInterfaceOrientation(Orientation orientation);

    /**
     * Keyed lookup of one info entry; the overload below returns all the info as a string map.
     */
    String getInfo(String infoKey, String fallback);

    Map<String, String> getInfo();

    String getInstallSource();

    String getLocale();

    String getTimeZone();

    int getTimeZoneRawOffset();

    boolean isMediaVolumeListenerAvailable();

    boolean isMediaVolumeOn();

    void setAsymmetricLandscapeInsetsEnabled(boolean enabled);

    void setGameLoadingStage(int stage);
}
