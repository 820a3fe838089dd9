package com.pribeto.zombiesettlersv2;

import com.ellelin.mobile.api.device.AndroidDeviceApi;
import com.ellelin.mobile.api.interaction.AndroidUserInteractionApi;
import com.ellelin.mobile.api.taptic.AndroidTapticApi;
import com.ellelin.mobile.api.video.AndroidVideoPlayer;
import com.ellelin.mobile.api.video.AndroidVideoPlayerProtocol;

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
        AndroidUserInteractionApi.initialize(this);
        AndroidDeviceApi.initialize(this);
        AndroidTapticApi.initialize(this);
    }

    @Override
    protected void muteReceiver(boolean value) {
    }
}
