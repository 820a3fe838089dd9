package com.pribeto.zombiesettlersv2;

import com.ellelin.mobile.api.video.AndroidVideoPlayer;
import com.ellelin.mobile.api.video.AndroidVideoPlayerProtocol;
import com.ellelin.mobile.api.logging.AndroidLoggingApi;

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
        AndroidLoggingApi.initialize(BuildConfig.logging);
    }

    @Override
    protected void muteReceiver(boolean value) {
    }
}
