/*
 * Supplies device facts and listeners to the engine. The constructor registers a broadcast
 * receiver for volume, headset and interruption-filter changes, and orientation work goes to
 * OrientationHelper. initialize stores the activity in a static and gives AndroidDeviceApiProtocol
 * a supplier that looks up the application's instance. updateDisplayMetrics evens out the safe
 * areas, merges them under a lock, and gives each listener a copy. The other getters forward to
 * NativeApp, Build, the package manager or resources.
 */
package com.ellelin.mobile.api.device;

import android.app.Activity;
import android.app.Application;
import android.app.NotificationManager;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;

import com.ellelin.mobile.android.NativeAndroidApplication;
import com.ellelin.mobile.android.NativeApp;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The one device API of the application (NativeAndroidApplication.getDeviceApi()). AndroidGlView
 * pushes each surface size into it; every handle of AndroidDeviceApiProtocol gets this instance.
 * App and device facts come from NativeApp's getters.
 */
public final class AndroidDeviceApi implements DeviceApiProtocol {
    /**
     * Static, so setGameInterfaceOrientation can reach the activity set by initialize; it is null
     * until then.
     */
    private static Activity activity;

    private final Application application;
    /**
     * Current merged metrics; every merge and copy holds this object's monitor.
     */
    private final DisplayMetricsData displayMetricsData = new DisplayMetricsData();
    /**
     * CopyOnWriteArrayList lets listeners be added or removed while updateDisplayMetrics iterates,
     * without a ConcurrentModificationException.
     */
    private final List<DisplayMetricsChangedListener> displayMetricsChangedListeners = new CopyOnWriteArrayList<>();
    private final VolumeChangesBroadcastReceiver volumeChangesBroadcastReceiver = new VolumeChangesBroadcastReceiver();
    private final OrientationHelper orientationHelper;
    /**
     * False by default, so the left and right safe areas are made equal.
     */
    private boolean asymmetricLandscapeInsetsEnabled = false;
    private int gameLoadingStage;

    public AndroidDeviceApi(Application application) {
        this.application = application;
        this.orientationHelper = new OrientationHelper(application);
        // The receiver is initialized before it is registered for the three actions.
        volumeChangesBroadcastReceiver.init(application);
        IntentFilter filter = new IntentFilter();
        filter.addAction(VolumeChangesBroadcastReceiver.VOLUME_CHANGED_ACTION);
        filter.addAction(Intent.ACTION_HEADSET_PLUG);
        filter.addAction(NotificationManager.ACTION_INTERRUPTION_FILTER_CHANGED);
        application.registerReceiver(volumeChangesBroadcastReceiver, filter);
    }

    /**
     * Must run before the engine's first AndroidDeviceApiProtocol.link(); the activity is the one
     * whose orientation the game sets.
     */
    public static void initialize(Activity activity) {
        AndroidDeviceApi.activity = activity;
        // The supplier looks the instance up on every get instead of capturing one.
        AndroidDeviceApiProtocol.initialize(new AndroidDeviceApiProtocol.Supplier() {
            @Override
            public DeviceApiProtocol get() {
                return NativeAndroidApplication.getInstance().getDeviceApi();
            }
        });
    }

    /**
     * Merges the new metrics and tells the listeners when anything changed. Unless asymmetric
     * landscape insets are enabled, the left and right safe areas both take the larger of the two.
     */
    public void updateDisplayMetrics(DisplayMetricsData data) {
        if (!asymmetricLandscapeInsetsEnabled) {
            // Example: left 0 and right 48 both become 48. The caller's data object is changed in
            // place.
            int side = Math.max(data.getSafeAreaLeft(), data.getSafeAreaRight());
            data.setSafeAreaLeft(side);
            data.setSafeAreaRight(side);
        }
        boolean changed;
        // updateFrom returns whether anything differed, and the lock keeps the merge from
        // interleaving with a copy.
        synchronized (displayMetricsData) {
            changed = displayMetricsData.updateFrom(data);
        }
        if (changed) {
            for (DisplayMetricsChangedListener listener : displayMetricsChangedListeners) {
                // Listeners run outside the lock, and each gets its own fresh copy.
                listener.onDisplayMetricsChanged(getDisplayMetricsData());
            }
        }
    }

    @Override
    public void exit() {
        NativeApp.exit();
    }

    @Override
    public void addDisplayMetricsChangedListener(DisplayMetricsChangedListener listener) {
        displayMetricsChangedListeners.add(listener);
    }

    @Override
    public void removeDisplayMetricsChangedListener(DisplayMetricsChangedListener listener) {
        displayMetricsChangedListeners.remove(listener);
    }

    @Override
    public void addMediaVolumeStateListener(MediaVolumeStateListener listener) {
        volumeChangesBroadcastReceiver.addMediaVolumeStateListener(listener);
    }

    @Override
    public void removeMediaVolumeStateListener(MediaVolumeStateListener listener) {
        volumeChangesBroadcastReceiver.removeMediaVolumeStateListener(listener);
    }

    @Override
    public void setDeviceOrientationListener(DeviceOrientationListener listener) {
        orientationHelper.setListener(listener);
    }

    @Override
    public void removeDeviceOrientationListener(DeviceOrientationListener listener) {
        orientationHelper.removeListener(listener);
    }

    @Override
    public String getABI() {
        // The first entry of SUPPORTED_ABIS is the device's preferred ABI.
        return Build.SUPPORTED_ABIS[0];
    }

    @Override
    public String getAppVersion() {
        return NativeApp.getAppVersion();
    }

    @Override
    public String getDefaultLanguage() {
        return NativeApp.getDefaultLanguage();
    }

    @Override
    public String getDeviceId() {
        return NativeApp.getDeviceId();
    }

    /**
     * A copy, so the caller never sees a later merge half done.
     */
    @Override
    public DisplayMetricsData getDisplayMetricsData() {
        DisplayMetricsData copy = new DisplayMetricsData();
        synchronized (displayMetricsData) {
            // Copied under the same lock that updateDisplayMetrics merges under.
            copy.updateFrom(displayMetricsData);
        }
        return copy;
    }

    @Override
    public DeviceFormFactor getFormFactor() {
        // 600dp smallest width is the cut: 599 gives PHONE, 600 gives TABLET.
        return application.getResources().getConfiguration().smallestScreenWidthDp >= 600
                ? DeviceFormFactor.TABLET : DeviceFormFactor.PHONE;
    }

    @Override
    public Orientation getGameInterfaceOrientation() {
        return orientationHelper.getInterfaceOrientation();
    }

    @Override
    public void setGameInterfaceOrientation(final Orientation orientation) {
        // Read once into a local, so the posted Runnable uses the same activity; with no activity
        // the call is dropped.
        final Activity current = activity;
        if (current != null) {
            current.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    OrientationHelper.setInterfaceOrientation(current, orientation);
                }
            });
        }
    }

    @Override
    public String getInfo(String infoKey, String fallback) {
        // A missing key gives fallback, and every call rebuilds the map from NativeApp.
        String value = getInfo().get(infoKey);
        return value != null ? value : fallback;
    }

    /**
     * NativeApp.getInfo's alternating keys and values as a map.
     */
    @Override
    public Map<String, String> getInfo() {
        String[] keysAndValues = NativeApp.getInfo();
        Map<String, String> info = new HashMap<>();
        // The i + 1 bound drops a trailing key that has no value, so [a, 1, b] gives {a=1}; a
        // repeated key keeps its later value.
        for (int i = 0; i + 1 < keysAndValues.length; i += 2) {
            info.put(keysAndValues[i], keysAndValues[i + 1]);
        }
        return info;
    }

    @SuppressWarnings("deprecation")
    @Override
    public String getInstallSource() {
        String installer = null;
        try {
            // API 30 and later use getInstallSourceInfo, and older versions the deprecated
            // getInstallerPackageName.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                installer = application.getPackageManager().getInstallSourceInfo(application.getPackageName()).getInstallingPackageName();
            } else {
                installer = application.getPackageManager().getInstallerPackageName(application.getPackageName());
            }
        } catch (Exception e) {
            // Unknown package or no installer: reported as an empty source.
        }
        // Both a null installer and a failed lookup give an empty string.
        return installer != null ? installer : "";
    }

    @Override
    public String getLocale() {
        return NativeApp.getLocale();
    }

    @Override
    public String getTimeZone() {
        return NativeApp.getTimeZone();
    }

    @Override
    public int getTimeZoneRawOffset() {
        return NativeApp.getTimeZoneRawOffset();
    }

    @Override
    public boolean isMediaVolumeListenerAvailable() {
        return true;
    }

    @Override
    public boolean isMediaVolumeOn() {
        return volumeChangesBroadcastReceiver.isMediaVolumeOn();
    }

    @Override
    public void setAsymmetricLandscapeInsetsEnabled(boolean enabled) {
        // Takes effect at the next updateDisplayMetrics; metrics already merged are not redone.
        asymmetricLandscapeInsetsEnabled = enabled;
    }

    @Override
    public void setGameLoadingStage(int stage) {
        gameLoadingStage = stage;
    }
}
