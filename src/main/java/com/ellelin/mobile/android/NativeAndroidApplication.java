package com.ellelin.mobile.android;

import android.app.Application;

import com.ellelin.mobile.api.device.AndroidDeviceApi;

/**
 * The game's Application (the manifest's application android:name). Holds the one device API,
 * built on first use, that AndroidGlView reports the surface size to.
 */
public class NativeAndroidApplication extends Application {
    private static NativeAndroidApplication instance;
    private AndroidDeviceApi deviceApi;

    /**
     * Null until the system has created the application.
     */
    public static NativeAndroidApplication getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
    }

    public synchronized AndroidDeviceApi getDeviceApi() {
        if (deviceApi == null) {
            deviceApi = new AndroidDeviceApi(this);
        }
        return deviceApi;
    }
}
