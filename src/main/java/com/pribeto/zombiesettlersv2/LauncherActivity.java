package com.pribeto.zombiesettlersv2;

import com.ellelin.mobile.api.billing.AndroidBillingProtocol;
import com.ellelin.mobile.api.billing.BillingProtocol;
import com.ellelin.mobile.api.billing.GooglePlayBillingProtocol;
import com.ellelin.mobile.api.video.AndroidVideoPlayer;
import com.ellelin.mobile.api.video.AndroidVideoPlayerProtocol;

/**
 * The launcher: creates and initialises every bridge the engine calls, then (in BaseActivity)
 * the view and the engine.
 */
public class LauncherActivity extends BaseActivity {
    @Override
    protected void initializeApis() {
        AndroidBillingProtocol.initialize(new AndroidBillingProtocol.Supplier() {
            @Override
            public BillingProtocol get() {
                return new GooglePlayBillingProtocol(LauncherActivity.this);
            }
        });
        // Registers for the player screen's result, which works only while the activity is created.
        final AndroidVideoPlayer videoPlayer = new AndroidVideoPlayer(this);
        AndroidVideoPlayerProtocol.initialize(() -> videoPlayer);
    }

    @Override
    protected void muteReceiver(boolean value) {
    }
}
