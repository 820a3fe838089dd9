package com.pribeto.zombiesettlersv2;

/**
 * The launcher: creates and initialises every bridge the engine calls, then (in BaseActivity)
 * the view and the engine.
 */
public class LauncherActivity extends BaseActivity {
    @Override
    protected void initializeApis() {
    }

    @Override
    protected void muteReceiver(boolean value) {
    }
}
