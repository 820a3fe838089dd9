package com.ellelin.mobile.api.notifications;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.ellelin.mobile.AndroidLog;
import com.ellelin.mobile.android.Log;

/**
 * Told (as the notification's delete intent) when the user dismisses a shown local notification;
 * drops it from the storage. The static helpers only forward to the given log, intent and storage.
 */
public final class NotificationDismissedReceiver extends BroadcastReceiver {
    private static final Log LOG = AndroidLog.forClass(NotificationDismissedReceiver.class);

    public static void debug(Log log, String message, Object[] args) {
        log.debug(message, args);
    }

    public static int getIntExtra(Intent intent, String name, int defaultValue) {
        return intent.getIntExtra(name, defaultValue);
    }

    public static AndroidNotification removeNotification(NotificationsStorage storage, int n) {
        return storage.removeNotification(n);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        int notificationId = getIntExtra(intent, NotificationReceiver.NOTIFICATION_ID, -1);
        NotificationsStorage storage = new NotificationsStorage(context);
        AndroidNotification notification = removeNotification(storage, notificationId);
        storage.commit();
        debug(LOG, "Notification [ {} ] dismissed: {}", new Object[]{notificationId, notification});
    }
}
