package com.pribeto.zombiesettlersv2;

import com.ellelin.mobile.api.AndroidFacebookApi;
import com.ellelin.mobile.api.appsflyer.AndroidAppsFlyerApi;
import com.ellelin.mobile.api.appsflyer.AndroidAppsFlyerProtocol;
import com.ellelin.mobile.api.social.AndroidSocialGamingNetworkApi;
import com.ellelin.mobile.api.statistics.ga.AndroidGoogleAnalyticsApi;
import com.ellelin.mobile.api.statistics.localytics.AndroidLocalyticsApi;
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
        // Play Games and Facebook build their clients in the activity's onCreate, which follows.
        AndroidSocialGamingNetworkApi.init();
        AndroidFacebookApi.init();
        AndroidGoogleAnalyticsApi.init();
        AndroidLocalyticsApi.init();
        AndroidAppsFlyerProtocol.initialize(() -> new AndroidAppsFlyerApi(this));
    }

    @Override
    protected void muteReceiver(boolean value) {
    }
}
