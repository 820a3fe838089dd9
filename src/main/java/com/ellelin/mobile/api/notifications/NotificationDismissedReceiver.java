package com.ellelin.mobile.api.notifications;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.ellelin.mobile.android.Log;

/**
 * The static helpers only forward to the given log, intent and storage.
 */
public final class NotificationDismissedReceiver extends BroadcastReceiver {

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
    }
}
