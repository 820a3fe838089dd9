package com.pribeto.zombiesettlersv2;

import com.ellelin.mobile.api.advertising.AndroidAdvertisingProtocol;
import com.ellelin.mobile.api.advertising.AndroidOfferwallProtocol;
import com.ellelin.mobile.api.advertising.GoogleAdvertisingApi;
import com.ellelin.mobile.api.advertising.offerwall.TapjoyOfferwall;
import com.ellelin.mobile.api.video.AndroidVideoPlayer;
import com.ellelin.mobile.api.video.AndroidVideoPlayerProtocol;

/**
 * The launcher: creates and initialises every bridge the engine calls, then (in BaseActivity)
 * the view and the engine.
 */
public class LauncherActivity extends BaseActivity {
    @Override
    protected void initializeApis() {
        // Built here, in onCreate: its playable screen registers for activity results, which the
        // activity refuses once started.
        final GoogleAdvertisingApi advertising = new GoogleAdvertisingApi(this);
        AndroidAdvertisingProtocol.initialize(() -> advertising);
        AndroidOfferwallProtocol.initialize(() -> new TapjoyOfferwall(this));
        // Registers for the player screen's result, which works only while the activity is created.
        final AndroidVideoPlayer videoPlayer = new AndroidVideoPlayer(this);
        AndroidVideoPlayerProtocol.initialize(() -> videoPlayer);
    }

    @Override
    protected void muteReceiver(boolean value) {
    }
}
