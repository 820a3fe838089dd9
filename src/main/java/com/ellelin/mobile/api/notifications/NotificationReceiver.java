/*
 * Builds and posts a notification when a scheduled broadcast arrives, reading its title, message,
 * icon name, time and id from the intent extras. Tapping it relaunches the activity class named in
 * the extras and carries any user info string along, while dismissing it sends a broadcast to
 * NotificationDismissedReceiver. Any exception, such as an unknown activity class name, is logged
 * and nothing is posted.
 */
package com.ellelin.mobile.api.notifications;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

public class NotificationReceiver extends BroadcastReceiver {
    public static final String NOTIFICATION_ID = "notification-id";
    public static final String NOTIFICATION_TITLE = "notification-title";
    public static final String NOTIFICATION_MESSAGE = "notification-message";
    public static final String NOTIFICATION_ICON = "notification-icon";
    public static final String NOTIFICATION_TIME = "notification-time";
    public static final String ACTIVITY_CLASS = "activity-class";
    public static final String NOTIFICATION_INFO = "notification-user-info";

    public void onReceive(Context context, Intent intent) {
        try {
            // getIdentifier returns 0 when no mipmap of that name exists in the package.
            int notificationIconSmall = context.getResources().getIdentifier(intent.getStringExtra(NOTIFICATION_ICON), "mipmap", context.getPackageName());
            // A missing id defaults to 0, which then also serves as the request code of both
            // pending intents.
            int notificationId = intent.getIntExtra(NOTIFICATION_ID, 0);
            int notificationIcon = context.getResources().getIdentifier("ic_launcher", "mipmap", context.getPackageName());
            // Class.forName throws when the extra is absent or names no loadable class, which ends
            // in the catch below.
            Intent actionIntent = new Intent(context, Class.forName(intent.getStringExtra(ACTIVITY_CLASS)));
            actionIntent.setAction("android.intent.action.MAIN");
            actionIntent.addCategory("android.intent.category.LAUNCHER");
            actionIntent.addFlags(Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
            if (intent.hasExtra(NOTIFICATION_INFO)) {
                actionIntent.putExtra(NOTIFICATION_INFO, intent.getStringExtra(NOTIFICATION_INFO));
            }

            // Using the notification id as request code keeps each notification's pending intent
            // separate, and FLAG_UPDATE_CURRENT replaces the extras when the same id is posted
            // again.
            PendingIntent pendingIntent = PendingIntent.getActivity(context, notificationId, actionIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
            // Without a stored time the notification is stamped with the moment the broadcast was
            // received.
            Notification notification = AndroidNotification.create(context, notificationId, notificationIconSmall, notificationIcon,
                    intent.getStringExtra(NOTIFICATION_TITLE),
                    intent.getStringExtra(NOTIFICATION_MESSAGE),
                    pendingIntent,
                    intent.getLongExtra(NOTIFICATION_TIME, System.currentTimeMillis())
            );
            // Dismissing it tells NotificationDismissedReceiver, which drops it from the storage.
            Intent dismissIntent = new Intent(context, NotificationDismissedReceiver.class).putExtra(NOTIFICATION_ID, notificationId);
            notification.deleteIntent = PendingIntent.getBroadcast(context, notificationId, dismissIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

            ((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).notify(notificationId, notification);

            // The result code is set only after the notification was posted; a caught exception
            // leaves it unchanged.
            setResultCode(Activity.RESULT_OK);
        } catch (Exception e) {
            Log.e("NotificationReceiver", "Failed to post notification", e);
        }
    }
}
