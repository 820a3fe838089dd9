package com.pribeto.zombiesettlersv2;

import com.ellelin.mobile.api.AndroidFacebookApi;
import com.ellelin.mobile.api.appsflyer.AndroidAppsFlyerApi;
import com.ellelin.mobile.api.appsflyer.AndroidAppsFlyerProtocol;
import com.ellelin.mobile.api.social.AndroidSocialGamingNetworkApi;
import com.ellelin.mobile.api.statistics.ga.AndroidGoogleAnalyticsApi;
import com.ellelin.mobile.api.statistics.localytics.AndroidLocalyticsApi;
import com.ellelin.mobile.android.AndroidModules;
import com.ellelin.mobile.android.network.connectivity.PingConfiguration;
import com.ellelin.mobile.api.billing.AndroidBillingProtocol;
import com.ellelin.mobile.api.billing.BillingProtocol;
import com.ellelin.mobile.api.billing.GooglePlayBillingProtocol;
import com.ellelin.mobile.api.device.AndroidDeviceApi;
import com.ellelin.mobile.api.email.AndroidEmailApi;
import com.ellelin.mobile.api.files.AndroidFileApiInitializer;
import com.ellelin.mobile.api.interaction.AndroidUserInteractionApi;
import com.ellelin.mobile.api.network.AndroidNetworkApiProtocol;
import com.ellelin.mobile.api.network.Configuration;
import com.ellelin.mobile.api.popups.AndroidPopupBuilderApi;
import com.ellelin.mobile.api.system.AndroidSystemToolsApi;
import com.ellelin.mobile.api.taptic.AndroidTapticApi;
import com.ellelin.mobile.api.video.AndroidVideoPlayer;
import com.ellelin.mobile.api.video.AndroidVideoPlayerProtocol;
import com.ellelin.mobile.api.AndroidNotificationsProtocolApi;
import com.ellelin.mobile.api.NotificationsProtocolApi;
import com.ellelin.mobile.api.notifications.AbstractNotificationsApi;
import com.ellelin.mobile.api.notifications.FcmNotificationsApi;
import com.ellelin.mobile.api.notifications.FirebaseRemoteMessagingService;
import com.ellelin.mobile.api.notifications.NotificationReceiver;
import com.ellelin.mobile.api.logging.AndroidLoggingApi;
import com.ellelin.mobile.api.consentmanagement.AndroidConsentManagementApi;
import com.ellelin.mobile.api.consentmanagement.AndroidConsentManagementProtocol;
import com.ellelin.mobile.api.helpshift.AndroidHelpshiftInitializer;
import com.ellelin.mobile.api.tracking.AndroidTrackingApi;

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
        // Network modules first: other bridges reach the activity through AndroidModules. The ping
        // asks the game's server whether the internet is reachable.
        AndroidModules.init(this,
                new Configuration.Builder().retryOnConnectionFailure().build(),
                new Configuration.Builder().retryOnConnectionFailure().build(),
                new PingConfiguration(com.ellelin.mobile.android.BuildConfig.serverUrl, 30000, 5000));
        AndroidNetworkApiProtocol.initialize(AndroidModules::getNetworkApi);
        AndroidFileApiInitializer.init(this);
        AndroidBillingProtocol.initialize(new AndroidBillingProtocol.Supplier() {
            @Override
            public BillingProtocol get() {
                return new GooglePlayBillingProtocol(LauncherActivity.this);
            }
        });
        // Registers for the player screen's result, which works only while the activity is created.
        final AndroidVideoPlayer videoPlayer = new AndroidVideoPlayer(this);
        AndroidVideoPlayerProtocol.initialize(() -> videoPlayer);
        // Play Games and Facebook build their clients in the activity's onCreate, which follows.
        AndroidSocialGamingNetworkApi.init();
        AndroidFacebookApi.init();
        AndroidGoogleAnalyticsApi.init();
        AndroidLocalyticsApi.init();
        AndroidAppsFlyerProtocol.initialize(() -> new AndroidAppsFlyerApi(this));
        AndroidNotificationsProtocolApi.initialize(new AndroidNotificationsProtocolApi.Supplier() {
            @Override
            public NotificationsProtocolApi get() {
                return new FcmNotificationsApi(LauncherActivity.this, getPackageName());
            }
        });
        // Started from a tapped notification: the engine's app-start listener gets its user info.
        String notificationUserInfo = getIntent().getStringExtra(NotificationReceiver.NOTIFICATION_INFO);
        if (notificationUserInfo != null) {
            AbstractNotificationsApi.startedFromNotification(notificationUserInfo);
        }
        AndroidUserInteractionApi.initialize(this);
        AndroidDeviceApi.initialize(this);
        AndroidTapticApi.initialize(this);
        AndroidSystemToolsApi.init();
        AndroidEmailApi.init();
        AndroidLoggingApi.initialize(BuildConfig.logging);
        AndroidHelpshiftInitializer.init(this);
        AndroidConsentManagementProtocol.initialize(() -> new AndroidConsentManagementApi(this));
        AndroidTrackingApi.initialize(this);
    }

    @Override
    protected void muteReceiver(boolean value) {
        FirebaseRemoteMessagingService.muteReceiver(value);
    }
}
