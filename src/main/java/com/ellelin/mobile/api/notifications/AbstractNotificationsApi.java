package com.ellelin.mobile.api.notifications;

import android.Manifest;
import android.app.NotificationManager;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;

import androidx.core.app.ActivityCompat;

import com.ellelin.mobile.AndroidLog;
import com.ellelin.mobile.android.ActivityLifecycleListener;
import com.ellelin.mobile.android.BaseActivity;
import com.ellelin.mobile.android.Log;
import com.ellelin.mobile.api.AuthorizationStatusCompletionHandler;
import com.ellelin.mobile.api.LocalRegistrationListener;
import com.ellelin.mobile.api.NotificationAppStartListener;
import com.ellelin.mobile.api.NotificationUserInfoListener;
import com.ellelin.mobile.api.NotificationsProtocolApi;
import com.ellelin.mobile.api.PreviewStatusCompletionHandler;
import com.ellelin.mobile.api.SettingCompletionHandler;
import com.ellelin.mobile.bridge.ObjectMapper;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import unnamed.NotificationState;
import unnamed.PermissionUtils;

/**
 * The platform side of the notifications bridge without the push service: local notifications
 * (AlarmManager -> NotificationReceiver, kept in NotificationsStorage), the notification
 * permission, the start from a tapped notification and the settings queries. Times cross the
 * bridge in epoch seconds. A subclass adds the push service.
 */
public abstract class AbstractNotificationsApi implements NotificationsProtocolApi, ActivityLifecycleListener {
    private static final Log LOG = AndroidLog.forClass(AbstractNotificationsApi.class);

    static final int PERMISSION_REQUEST_CODE = 0x4e01;

    /**
     * Registrations waiting for the answer to the permission request, from every implementation.
     */
    private static final List<LocalRegistrationListener> pendingRegistrations = new CopyOnWriteArrayList<>();

    private static final List<NotificationAppStartListener> appStartListeners = new CopyOnWriteArrayList<>();

    /**
     * The start from a notification while no app-start listener was set yet; the first one set
     * gets it.
     */
    private static byte[] pendingStartData;

    protected final BaseActivity context;
    protected final String packageName;
    private final NotificationsStorage storage;
    private final NotificationManager notificationManager;
    private final NotificationSettings settings;

    public AbstractNotificationsApi(BaseActivity activity, String packageName) {
        this.context = activity;
        this.packageName = packageName;
        this.storage = new NotificationsStorage(activity);
        this.notificationManager = (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
        this.settings = new NotificationSettings(activity, notificationManager);
        activity.addListener(this);
    }

    /**
     * The launcher passes the "notification-user-info" extra (a JSON object of strings) of the
     * intent that started it from a notification. Every app-start listener is told; with none set
     * yet, the first one set is.
     */
    public static synchronized void startedFromNotification(String userInfo) {
        byte[] data;
        try {
            data = ObjectMapper.convert_StringToStringMap_To_ByteArray(NotificationsStorage.toMap(new JSONObject(userInfo)));
        } catch (JSONException e) {
            LOG.error("Notification user info is not a JSON object: " + userInfo, e);
            return;
        }
        if (appStartListeners.isEmpty()) {
            pendingStartData = data;
        } else {
            for (NotificationAppStartListener listener : appStartListeners) {
                listener.onStartFromNotification(data);
            }
        }
    }

    public abstract void registerForRemoteNotifications(RemoteRegistrationListener listener);

    @Override
    public void registerRemoteNotification(final com.ellelin.mobile.api.RemoteRegistrationListener listener) {
        registerForRemoteNotifications(new RemoteRegistrationListener() {
            @Override
            public void onSuccess(String token) {
                listener.onSuccess(token);
            }

            @Override
            public void onFail(NotificationsError errorCode, String reason) {
                listener.onFail(reason);
            }
        });
    }

    /**
     * Succeeds at once when notifications are allowed. Else, from Android 13 on, asks the user for
     * POST_NOTIFICATIONS and answers with the user's choice; before, when the user turned them off
     * in the settings, fails.
     */
    @Override
    public void registerLocalNotifications(LocalRegistrationListener listener) {
        if (PermissionUtils.isAuthorized(new NotificationState(context).authorized)) {
            listener.onSuccess();
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU
                && ActivityCompat.checkSelfPermission(context, Manifest.permission.POST_NOTIFICATIONS) != PackageManager.PERMISSION_GRANTED) {
            pendingRegistrations.add(listener);
            context.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    ActivityCompat.requestPermissions(context, new String[]{Manifest.permission.POST_NOTIFICATIONS}, PERMISSION_REQUEST_CODE);
                }
            });
        } else {
            listener.onFail();
        }
    }

    @Override
    public boolean onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode != PERMISSION_REQUEST_CODE) {
            return false;
        }
        boolean granted = grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED;
        for (LocalRegistrationListener listener : pendingRegistrations) {
            pendingRegistrations.remove(listener);
            if (granted) {
                listener.onSuccess();
            } else {
                listener.onFail();
            }
        }
        return true;
    }

    @Override
    public void cancelAllLocalNotifications() {
        notificationManager.cancelAll();
        for (AndroidNotification notification : storage.getNotifications()) {
            storage.removeNotification(notification.getUid());
            notification.cancel(context);
        }
    }

    /**
     * time is in epoch seconds. A notification with the same id is replaced.
     */
    @Override
    public int scheduleLocalNotification(int notificationId, long time, String title, String message, String icon) {
        return schedule(new AndroidNotification(notificationId, time * 1000, title, message, icon));
    }

    /**
     * The map holds the notification under NotificationReceiver's extra names ("notification-id",
     * "notification-time" in epoch seconds, "notification-title", "notification-message",
     * "notification-icon") and is itself the user info the app gets when started from it.
     *
     * @throws IllegalStateException when the id or the time is missing or not a number
     */
    @Override
    public int scheduleLocalNotification(Map<String, String> userInfo) throws IllegalStateException {
        int notificationId;
        long time;
        try {
            notificationId = Integer.parseInt(userInfo.get(NotificationReceiver.NOTIFICATION_ID));
            time = Long.parseLong(userInfo.get(NotificationReceiver.NOTIFICATION_TIME));
        } catch (NumberFormatException e) {
            throw new IllegalStateException("Notification id and time are required: " + userInfo, e);
        }
        return schedule(new AndroidNotification(notificationId, time * 1000,
                userInfo.get(NotificationReceiver.NOTIFICATION_TITLE),
                userInfo.get(NotificationReceiver.NOTIFICATION_MESSAGE),
                userInfo.get(NotificationReceiver.NOTIFICATION_ICON),
                userInfo));
    }

    private int schedule(AndroidNotification notification) {
        AndroidNotification previous = storage.removeNotification(notification.getUid());
        if (previous != null) {
            previous.cancel(context);
        }
        storage.putNotification(notification);
        notification.schedule(context);
        return notification.getUid();
    }

    @Override
    public void setNotificationAppStartListener(NotificationAppStartListener listener) {
        synchronized (AbstractNotificationsApi.class) {
            appStartListeners.add(listener);
            if (pendingStartData != null) {
                byte[] data = pendingStartData;
                pendingStartData = null;
                listener.onStartFromNotification(data);
            }
        }
    }

    @Override
    public void removeNotificationAppStartListener(NotificationAppStartListener listener) {
        appStartListeners.remove(listener);
    }

    @Override
    public int[] getLocalNotifications() {
        List<AndroidNotification> notifications = storage.getNotifications();
        int[] ids = new int[notifications.size()];
        for (int i = 0; i < ids.length; i++) {
            ids[i] = notifications.get(i).getUid();
        }
        return ids;
    }

    /**
     * Also clears it when already shown. False when no notification has this id.
     */
    @Override
    public boolean cancelLocalNotification(int notificationId) {
        notificationManager.cancel(notificationId);
        AndroidNotification notification = storage.removeNotification(notificationId);
        if (notification == null) {
            return false;
        }
        notification.cancel(context);
        return true;
    }

    /**
     * In epoch seconds, as scheduled; -1 for an unknown id.
     */
    @Override
    public long getLocalNotificationTime(int notificationId) {
        AndroidNotification notification = storage.getNotification(notificationId);
        return notification != null ? notification.getTime() / 1000 : -1;
    }

    @Override
    public String getLocalNotificationTitle(int notificationId) {
        AndroidNotification notification = storage.getNotification(notificationId);
        return notification != null ? notification.getTitle() : null;
    }

    @Override
    public String getLocalNotificationMessage(int notificationId) {
        AndroidNotification notification = storage.getNotification(notificationId);
        return notification != null ? notification.getMessage() : null;
    }

    @Override
    public String getLocalNotificationIcon(int notificationId) {
        AndroidNotification notification = storage.getNotification(notificationId);
        return notification != null ? notification.getIcon() : null;
    }

    /**
     * Answers null for an unknown id or a notification scheduled without user info.
     */
    @Override
    public void getLocalNotificationUserInfo(int notificationId, NotificationUserInfoListener listener) {
        AndroidNotification notification = storage.getNotification(notificationId);
        listener.onSuccess(notification != null ? notification.getUserInfo() : null);
    }

    @Override
    public void commitNotificationsChanges() {
        storage.commit();
    }

    @Override
    public void getNotificationAuthorizationStatus(AuthorizationStatusCompletionHandler handler) {
        settings.getNotificationAuthorizationStatus(handler);
    }

    @Override
    public void getNotificationSoundSetting(SettingCompletionHandler handler) {
        settings.getNotificationSoundSetting(handler);
    }

    @Override
    public void getNotificationAlertSetting(SettingCompletionHandler handler) {
        settings.getNotificationAlertSetting(handler);
    }

    @Override
    public void getNotificationBadgeSetting(SettingCompletionHandler handler) {
        settings.getNotificationBadgeSetting(handler);
    }

    @Override
    public void getNotificationCriticalAlertSetting(SettingCompletionHandler handler) {
        settings.getNotificationCriticalAlertSetting(handler);
    }

    @Override
    public void getNotificationPreviewsSetting(PreviewStatusCompletionHandler handler) {
        settings.getNotificationPreviewsSetting(handler);
    }
}
