package com.pribeto.zombiesettlersv2;

import com.ellelin.mobile.api.logging.AndroidLoggingApi;

/**
 * The launcher: creates and initialises every bridge the engine calls, then (in BaseActivity)
 * the view and the engine.
 */
public class LauncherActivity extends BaseActivity {
    @Override
    protected void initializeApis() {
        AndroidLoggingApi.initialize(BuildConfig.logging);
    }

    @Override
    protected void muteReceiver(boolean value) {
    }
}
