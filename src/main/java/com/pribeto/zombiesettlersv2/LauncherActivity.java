package com.pribeto.zombiesettlersv2;

import com.ellelin.mobile.api.video.AndroidVideoPlayer;
import com.ellelin.mobile.api.video.AndroidVideoPlayerProtocol;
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
        // Registers for the player screen's result, which works only while the activity is created.
        final AndroidVideoPlayer videoPlayer = new AndroidVideoPlayer(this);
        AndroidVideoPlayerProtocol.initialize(() -> videoPlayer);
        AndroidHelpshiftInitializer.init(this);
        AndroidConsentManagementProtocol.initialize(() -> new AndroidConsentManagementApi(this));
        AndroidTrackingApi.initialize(this);
    }

    @Override
    protected void muteReceiver(boolean value) {
    }
}
