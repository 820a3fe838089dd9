/*
 * Answers queries about how notifications are set up on the device. Each query calls its
 * completion handler exactly once before returning. Most answers come from the NotificationChannel
 * with id NOTIFICATION_CHANNEL_ID, which exists only from API 26. A missing channel gives
 * NOT_SUPPORTED, or NOT_DETERMINED for authorization, and older versions get a fixed answer for
 * each query. The sound query also checks the global Do Not Disturb mode and the ringer mode. The
 * critical-alert and previews queries always return the same value.
 */
package com.ellelin.mobile.api.notifications;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.media.AudioManager;
import android.os.Build;
import android.provider.Settings;

import com.ellelin.mobile.AndroidLog;
import com.ellelin.mobile.android.Log;
import com.ellelin.mobile.api.AuthorizationStatus;
import com.ellelin.mobile.api.AuthorizationStatusCompletionHandler;
import com.ellelin.mobile.api.NotificationPreviewsStatus;
import com.ellelin.mobile.api.NotificationStatus;
import com.ellelin.mobile.api.PreviewStatusCompletionHandler;
import com.ellelin.mobile.api.SettingCompletionHandler;

import unnamed.NotificationState;
import unnamed.PermissionUtils;

class NotificationSettings {
    private static final Log LOG = AndroidLog.forClass(NotificationSettings.class);

    /**
     * Both fields are set once in the constructor; the manager is used only to look up the
     * channel.
     */
    private Context context;
    private NotificationManager notificationManager;

    public NotificationSettings(Context context, NotificationManager notificationManager) {
        this.context = context;
        this.notificationManager = notificationManager;
    }

    public void getNotificationSoundSetting(SettingCompletionHandler completionHandler) {
        try {
            // getInt without a default throws when zen_mode is absent; that case is only logged,
            // and the ringer check decides. Any value above 0 counts as Do Not Disturb, so 1
            // returns DO_NOT_DISTURB and skips the remaining checks.
            int zenMode = Settings.Global.getInt(this.context.getContentResolver(), "zen_mode");
            if (zenMode > 0) {
                completionHandler.handleSettingStatus(NotificationStatus.DO_NOT_DISTURB);
                return;
            }
        } catch (Settings.SettingNotFoundException e) {
            LOG.debug("Get \"Do Not Disturb\" status exception: " + e.getMessage());
        }

        int ringerMode = ((AudioManager) this.context.getSystemService(Context.AUDIO_SERVICE)).getRingerMode();
        // Silent and vibrate both report ALL_SOUNDS_DISABLED.
        if (ringerMode != AudioManager.RINGER_MODE_NORMAL) {
            completionHandler.handleSettingStatus(NotificationStatus.ALL_SOUNDS_DISABLED);
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel channel;
            if ((channel = this.notificationManager.getNotificationChannel("NOTIFICATION_CHANNEL_ID")) != null) {
                // IMPORTANCE_DEFAULT is the lowest importance that plays sound.
                if (channel.getImportance() >= NotificationManager.IMPORTANCE_DEFAULT) {
                    completionHandler.handleSettingStatus(NotificationStatus.ENABLED);
                } else {
                    completionHandler.handleSettingStatus(NotificationStatus.DISABLED);
                }
            } else {
                completionHandler.handleSettingStatus(NotificationStatus.NOT_SUPPORTED);
            }
        } else {
            // Before API 26 there is no channel importance to check, so a normal ringer alone
            // gives ENABLED.
            completionHandler.handleSettingStatus(NotificationStatus.ENABLED);
        }

    }

    public void getNotificationBadgeSetting(SettingCompletionHandler completionHandler) {
        // Badges are a per-channel setting, so API levels below 26 report NOT_SUPPORTED.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel channel;
            if ((channel = this.notificationManager.getNotificationChannel("NOTIFICATION_CHANNEL_ID")) != null) {
                if (channel.canShowBadge()) {
                    completionHandler.handleSettingStatus(NotificationStatus.ENABLED);
                } else {
                    completionHandler.handleSettingStatus(NotificationStatus.DISABLED);
                }
            } else {
                completionHandler.handleSettingStatus(NotificationStatus.NOT_SUPPORTED);
            }
        } else {
            completionHandler.handleSettingStatus(NotificationStatus.NOT_SUPPORTED);
        }

    }

    /**
     * Returns NOT_SUPPORTED without reading any device state.
     */
    public void getNotificationCriticalAlertSetting(SettingCompletionHandler completionHandler) {
        completionHandler.handleSettingStatus(NotificationStatus.NOT_SUPPORTED);
    }

    public void getNotificationAlertSetting(SettingCompletionHandler completionHandler) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel channel;
            // IMPORTANCE_DEFAULT reports DISABLED here, even though the sound query counts it as
            // ENABLED.
            if ((channel = this.notificationManager.getNotificationChannel("NOTIFICATION_CHANNEL_ID")) != null) {
                // Alerts below IMPORTANCE_HIGH, and all alerts before API 26, report DISABLED.
                if (channel.getImportance() >= NotificationManager.IMPORTANCE_HIGH) {
                    completionHandler.handleSettingStatus(NotificationStatus.ENABLED);
                } else {
                    completionHandler.handleSettingStatus(NotificationStatus.DISABLED);
                }
            } else {
                completionHandler.handleSettingStatus(NotificationStatus.NOT_SUPPORTED);
            }
        } else {
            completionHandler.handleSettingStatus(NotificationStatus.DISABLED);
        }

    }

    public void getNotificationAuthorizationStatus(AuthorizationStatusCompletionHandler completionHandler) {
        // The app-level permission check comes first. When it fails, the answer is DENIED without
        // looking at the channel.
        if (PermissionUtils.isAuthorized(new NotificationState(this.context).authorized)) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                NotificationChannel channel;
                if ((channel = this.notificationManager.getNotificationChannel("NOTIFICATION_CHANNEL_ID")) != null) {
                    // IMPORTANCE_NONE: the channel is blocked although the app is allowed.
                    if (channel.getImportance() == NotificationManager.IMPORTANCE_NONE) {
                        completionHandler.handleAuthorizationStatus(AuthorizationStatus.DEFAULT_CHANNEL_IS_DENIED);
                    } else {
                        completionHandler.handleAuthorizationStatus(AuthorizationStatus.AUTHORIZED);
                    }
                } else {
                    // If permission is granted but the channel has not been created, the result is
                    // NOT_DETERMINED, not AUTHORIZED.
                    completionHandler.handleAuthorizationStatus(AuthorizationStatus.NOT_DETERMINED);
                }
            } else {
                // Before API 26 the app-level permission alone decides the result.
                completionHandler.handleAuthorizationStatus(AuthorizationStatus.AUTHORIZED);
            }
        } else {
            completionHandler.handleAuthorizationStatus(AuthorizationStatus.DENIED);
        }
    }

    public void getNotificationPreviewsSetting(PreviewStatusCompletionHandler completionHandler) {
        // Reads no device state; previews are always UNKNOWN.
        completionHandler.handlePreviewStatus(NotificationPreviewsStatus.UNKNOWN);
    }

}
