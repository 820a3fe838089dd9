package com.pribeto.zombiesettlersv2;

import com.ellelin.mobile.api.consentmanagement.AndroidConsentManagementApi;
import com.ellelin.mobile.api.consentmanagement.AndroidConsentManagementProtocol;
import com.ellelin.mobile.api.helpshift.AndroidHelpshiftInitializer;
import com.ellelin.mobile.api.tracking.AndroidTrackingApi;

/**
 * The launcher: creates and initialises every bridge the engine calls, then (in BaseActivity)
 * the view and the engine.
 */
public class LauncherActivity extends BaseActivity {
    @Override
    protected void initializeApis() {
        AndroidHelpshiftInitializer.init(this);
        AndroidConsentManagementProtocol.initialize(() -> new AndroidConsentManagementApi(this));
        AndroidTrackingApi.initialize(this);
    }

    @Override
    protected void muteReceiver(boolean value) {
    }
}
