/*
 * Builds a local notification that is cancelled when tapped, first making sure a notification
 * channel named after the app exists on Android 8.0 and later. create stores the app label in a
 * static field, and createNotificationChannel reads that field, so the channel must be created
 * after the assignment. The hour of the fire date picks which default effects the notification
 * uses.
 */
package com.ellelin.mobile.api.notifications;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.graphics.BitmapFactory;
import android.os.Build;
import androidx.core.app.NotificationCompat;

import java.util.Calendar;
import java.util.GregorianCalendar;

public final class AndroidNotificationIntent {

    private static final String CHANNEL_ID = "CHANNEL_0";

    /**
     * Shared static state set on each create call, so it holds the label from the most recent
     * call.
     */
    private static CharSequence channel_name;

    public static Notification create(Context context, int notificationId, int smallIcon, int largeIcon,
                                      String title, String message, PendingIntent pendingIntent, long fireDate) {
        channel_name = getApplicationName(context);
        Calendar cal = new GregorianCalendar();
        cal.setTimeInMillis(fireDate);
        // The hour is taken in the device's default time zone; a 21:30 fire date gives 21 and full
        // defaults, while 22:00 gives 22 and lights only.
        int hourOfDay = cal.get(Calendar.HOUR_OF_DAY);
        // This must follow the channel_name assignment, because the channel reads that field.
        createNotificationChannel(context);
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, CHANNEL_ID);

        // Sound and vibration only between 8:00 and 22:00; lights only at night.
        builder.setAutoCancel(true)
                   .setOngoing(false)
                   .setSmallIcon(smallIcon)
                   .setContentTitle(title)
                   .setContentText(message)
                   .setDefaults(hourOfDay >= 8 && hourOfDay < 22 ? Notification.DEFAULT_ALL : Notification.DEFAULT_LIGHTS)
                   .setContentIntent(pendingIntent);

        // Zero means no resource id was given, so no large icon bitmap is decoded.
        if (largeIcon != 0) {
            builder.setLargeIcon(BitmapFactory.decodeResource(context.getResources(), largeIcon));
        }

        return builder.build();
    }

    private static String getApplicationName(Context context) {

        ApplicationInfo appinfo = context.getApplicationInfo();
        int    labelID  = appinfo.labelRes;
        // A label resource id of 0 means the label is stored directly as text rather than as a
        // string resource.
        String appName  = labelID == 0 ? appinfo.nonLocalizedLabel.toString() : context.getString(labelID);
        return appName;
    }

    private AndroidNotificationIntent() {
    }

    private static void createNotificationChannel(Context context) {
        // Channels exist only from API 26; older versions skip registration entirely.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {

            int importance = NotificationManager.IMPORTANCE_DEFAULT;
            // Registering the same id on every call is allowed; the system keeps an existing
            // channel's importance and updates only its name.
            NotificationChannel channel = new NotificationChannel(CHANNEL_ID, channel_name , importance);
            // Register the channel with the system.
            NotificationManager notificationManager = context.getSystemService(NotificationManager.class);
            if (notificationManager != null) {
                notificationManager.createNotificationChannel(channel);
            }
        }
    }
}
