package com.pribeto.zombiesettlersv2;

import com.ellelin.mobile.api.device.AndroidDeviceApi;
import com.ellelin.mobile.api.email.AndroidEmailApi;
import com.ellelin.mobile.api.interaction.AndroidUserInteractionApi;
import com.ellelin.mobile.api.popups.AndroidPopupBuilderApi;
import com.ellelin.mobile.api.system.AndroidSystemToolsApi;
import com.ellelin.mobile.api.taptic.AndroidTapticApi;

/**
 * The launcher: creates and initialises every bridge the engine calls, then (in BaseActivity)
 * the view and the engine.
 */
public class LauncherActivity extends BaseActivity {
    static {
        // A second init throws, so it runs once per process rather than once per launcher.
        AndroidPopupBuilderApi.init();
    }

    @Override
    protected void initializeApis() {
        AndroidUserInteractionApi.initialize(this);
        AndroidDeviceApi.initialize(this);
        AndroidTapticApi.initialize(this);
        AndroidSystemToolsApi.init();
        AndroidEmailApi.init();
    }

    @Override
    protected void muteReceiver(boolean value) {
    }
}
