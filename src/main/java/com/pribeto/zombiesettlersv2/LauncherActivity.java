package com.pribeto.zombiesettlersv2;

import com.ellelin.mobile.api.device.AndroidDeviceApi;
import com.ellelin.mobile.api.interaction.AndroidUserInteractionApi;
import com.ellelin.mobile.api.taptic.AndroidTapticApi;

/**
 * The launcher: creates and initialises every bridge the engine calls, then (in BaseActivity)
 * the view and the engine.
 */
public class LauncherActivity extends BaseActivity {
    @Override
    protected void initializeApis() {
        AndroidUserInteractionApi.initialize(this);
        AndroidDeviceApi.initialize(this);
        AndroidTapticApi.initialize(this);
    }

    @Override
    protected void muteReceiver(boolean value) {
    }
}
