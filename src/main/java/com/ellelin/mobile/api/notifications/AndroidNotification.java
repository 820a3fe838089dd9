/*
 * Builds Android notifications and schedules them to fire later. schedule() puts the
 * notification's data into extras on a broadcast Intent for NotificationReceiver and sets an
 * RTC_WAKEUP alarm for it. Both cancel() methods look up that same broadcast by getBroadcastId(),
 * which is derived from time and uid, and remove its alarm. The static create() methods build the
 * Notification itself on the "NOTIFICATION_CHANNEL_ID" channel, and on Android O and later they
 * create that channel first if it is missing.
 */
package com.ellelin.mobile.api.notifications;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RemoteViews;
import android.widget.TextView;

import androidx.annotation.RequiresApi;
import androidx.core.app.NotificationCompat;

import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Map;

import org.json.JSONObject;

public final class AndroidNotification {
    private int uid = -1;
    private long time;

    private final String icon;
    private final String title;
    private final String message;
    private final Map<String, String> userInfo;

    /**
     * The hour is that of time in the device's default time zone. From 8 up to 21 inclusive, all
     * defaults are used (sound, vibration, lights); otherwise only lights, so 22:30 gives hour 22
     * and a silent notification.
     */
    public static Notification create(Context context, int notificationId, int smallIcon, int largeIcon, String title, String message, PendingIntent pendingIntent, long time) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            ensureNotificationChannel(context);
        }
        GregorianCalendar calendar = new GregorianCalendar();
        calendar.setTimeInMillis(time);
        int hour = calendar.get(Calendar.HOUR_OF_DAY);
        NotificationCompat.Builder builder =
                new NotificationCompat.Builder(context, "NOTIFICATION_CHANNEL_ID")
                        .setAutoCancel(true)
                        .setOngoing(false)
                        .setSmallIcon(smallIcon)
                        .setContentTitle(title)
                        .setContentText(message)
                        .setDefaults(hour >= 8 && hour < 22 ? NotificationCompat.DEFAULT_ALL : NotificationCompat.DEFAULT_LIGHTS)
                        .setContentIntent(pendingIntent);

        // A largeIcon of 0 means no resource, so no large icon is set.
        if (largeIcon != 0) {
            builder.setLargeIcon(BitmapFactory.decodeResource(context.getResources(), largeIcon));
        }
        return builder.build();
    }

    /**
     * The same notification with custom layouts, named by layout resource name, for its collapsed
     * (smallLayoutId) and expanded (bigLayoutId) views; a name that is null or names no layout
     * keeps the standard view. A layout's text views with the ids "title", "text" and "button" get
     * the title, the text and buttonText. deleteIntent, if any, is sent when the user dismisses it.
     */
    public static Notification create(Context context, int notificationId, int smallIcon, int largeIcon, String smallLayoutId, String bigLayoutId, String buttonText, String title, String message, PendingIntent pendingIntent, long time, PendingIntent deleteIntent) {
        // The standard notification is built first, and only the views whose layout resolves are
        // replaced.
        Notification notification = create(context, notificationId, smallIcon, largeIcon, title, message, pendingIntent, time);
        RemoteViews smallView = createLayout(context, smallLayoutId, title, message, buttonText);
        if (smallView != null) {
            notification.contentView = smallView;
        }
        RemoteViews bigView = createLayout(context, bigLayoutId, title, message, buttonText);
        if (bigView != null) {
            notification.bigContentView = bigView;
        }
        // Assigned without a check, so a null deleteIntent leaves none set.
        notification.deleteIntent = deleteIntent;
        return notification;
    }

    private static RemoteViews createLayout(Context context, String layoutName, String title, String message, String buttonText) {
        if (layoutName == null) {
            return null;
        }
        String packageName = context.getPackageName();
        // getIdentifier returns 0 when no layout has this name, and then the caller keeps the
        // standard view.
        int layoutId = context.getResources().getIdentifier(layoutName, "layout", packageName);
        if (layoutId == 0) {
            return null;
        }
        RemoteViews views = new RemoteViews(packageName, layoutId);
        // Inflated here only to see which of the named views the layout has.
        View layout = LayoutInflater.from(context).inflate(layoutId, null);
        String[] viewNames = {"title", "text", "button"};
        String[] texts = {title, message, buttonText};
        for (int i = 0; i < viewNames.length; i++) {
            int viewId = context.getResources().getIdentifier(viewNames[i], "id", packageName);
            // An id is set only if that id name exists in the app, the text is non-null, and this
            // layout really holds a TextView with it; otherwise the view keeps the layout's own
            // text.
            if (viewId != 0 && texts[i] != null && layout.findViewById(viewId) instanceof TextView) {
                views.setTextViewText(viewId, texts[i]);
            }
        }
        return views;
    }

    /**
     * Rebuilds the broadcast with the same target and request code as schedule(). PendingIntent
     * matching ignores extras, and FLAG_NO_CREATE returns null when none exists, so nothing is
     * cancelled for an id that was never scheduled.
     */
    public static void cancel(Context context, int broadcastId) {
        PendingIntent pi = PendingIntent.getBroadcast(context, broadcastId, new Intent(context, NotificationReceiver.class), PendingIntent.FLAG_NO_CREATE | PendingIntent.FLAG_IMMUTABLE);
        if (pi != null) {
            ((AlarmManager) context.getSystemService(Context.ALARM_SERVICE)).cancel(pi);
            Log.d("ellelin", "Notification [ " + broadcastId + " ] canceled.");
        }
    }

    public AndroidNotification(int uid, long time, String title, String message, String icon) {
        this(uid, time, title, message, icon, null);
    }

    public AndroidNotification(int uid, long time, String title, String message, String icon, Map<String, String> userInfo) {
        this.uid = uid;
        this.time = time;
        this.icon = icon;
        this.title = title;
        this.message = message;
        this.userInfo = userInfo;
    }

    public long getTime() {
        return time;
    }

    public String getTitle() {
        return title;
    }

    public String getMessage() {
        return message;
    }

    public String getIcon() {
        return icon;
    }

    public Map<String, String> getUserInfo() {
        return userInfo;
    }

    /**
     * Example: time 1000 and uid 3 give 1000 × 256 + 3 = 256003. The cast keeps only the low 32
     * bits of the sum.
     */
    public int getBroadcastId() {
        return (int) ((time << 8) + uid);
    }

    public int getUid() {
        return uid;
    }

    /**
     * time is in epoch milliseconds, the same clock used for the RTC_WAKEUP alarm.
     */
    public boolean isExpired() {
        return System.currentTimeMillis() > time;
    }

    public void schedule(Context context) {
        Intent intent = new Intent(context, NotificationReceiver.class);

        intent.putExtra("notification-id", uid);
        intent.putExtra("notification-time", time);
        intent.putExtra("notification-title", title);
        intent.putExtra("notification-message", message);
        intent.putExtra("notification-icon", icon);
        // The name of the context's class goes along so the receiver gets it as "activity-class".
        intent.putExtra("activity-class", context.getClass().getName());
        if (userInfo != null) {
            // userInfo travels as a JSON object string, because a Map is not put into the Intent
            // directly.
            intent.putExtra("notification-user-info", new JSONObject(userInfo).toString());
        }

        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        PendingIntent pendingIntent = generatePendingIntent(context, intent);
        // The PendingIntent for this broadcast id is updated in place (FLAG_UPDATE_CURRENT), so
        // scheduling the same id again replaces its extras and its alarm.
        alarmManager.set(AlarmManager.RTC_WAKEUP, time, pendingIntent);
        Log.d("ellelin", "Notification [ " + toString() + " ] scheduled." + toString());
    }

    @RequiresApi(api = Build.VERSION_CODES.O)
    private static void ensureNotificationChannel(Context context) {
        NotificationManager notificationManager = context.getSystemService(NotificationManager.class);
        if (notificationManager == null) {
            return;
        }
        // The channel is created only once; an existing channel, with any settings the user
        // changed, is left as it is.
        NotificationChannel channel = notificationManager.getNotificationChannel("NOTIFICATION_CHANNEL_ID");
        if (channel == null) {
            channel = new NotificationChannel("NOTIFICATION_CHANNEL_ID", "NOTIFICATION_CHANNEL", NotificationManager.IMPORTANCE_DEFAULT);
            notificationManager.createNotificationChannel(channel);
        }
    }

    public void cancel(Context context) {
        Intent intent = new Intent(context, NotificationReceiver.class);
        // The Intent carries no extras, but it still matches the scheduled one, since extras are
        // not part of PendingIntent matching.
        PendingIntent pendingIntent = generatePendingIntent(context, intent);

        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        alarmManager.cancel(pendingIntent);
        Log.d("ellelin", "Notification [ " + toString() + " ] canceled.");
    }

    @Override
    public String toString() {
        return "{" +
                "uid=" + uid +
                ", time=" + time +
                ", icon=" + icon +
                ", title=" + title +
                ", message=" + message +
                ", date=" + new Date(time) +
                '}';
    }

    /**
     * The broadcast id is the request code, so notifications with different ids get separate
     * PendingIntents and alarms.
     */
    private PendingIntent generatePendingIntent(Context context, Intent intent) {
        return PendingIntent.getBroadcast(context, getBroadcastId(), intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
    }
}
