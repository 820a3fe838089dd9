/*
 * Keeps the app's scheduled local notifications in an in-memory map keyed by each notification's
 * broadcast id, mirrors that map's keys into shared preferences as one joined string, and fetches
 * the Firebase registration token for remote notifications. Scheduling and cancelling update the
 * map and the pending preference edits at once, then hand the platform work to a
 * RenderingThreadRunner; the edits reach storage only when commitNotificationsChanges runs. On
 * activity creation it cancels each notification whose handle was stored earlier, and on
 * destruction it drops pending token receivers and the notification channel. The token path either
 * answers at once or waits for a broadcast from FirebaseIdService.
 */
package com.ellelin.mobile.api.notifications;

import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;

import com.google.firebase.FirebaseApp;
import com.google.firebase.FirebaseOptions;
import com.google.firebase.iid.FirebaseInstanceId;
import com.ellelin.mobile.android.ActivityLifecycleListener;
import com.ellelin.mobile.android.AndroidModules;
import com.ellelin.mobile.android.BaseActivity;
import com.ellelin.mobile.android.NativeApp;
import com.ellelin.mobile.utils.RenderingThreadRunner;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class AndroidNotificationsSdk implements ActivityLifecycleListener {

    /**
     * Preference key holding the stored broadcast ids joined by SEPARATOR, for example "3;7".
     */
    public final static String HANDLES_KEY = "NHK";
    public final static String SEPARATOR = ";";
    @Deprecated
    private final static String NOTIFICATIONS_REMOVED = "NOTIFICATIONS_REMOVED";
    @Deprecated
    private final static String NOTIFICATION_PREFIX = "NOTIFICATION_";
    public final static String NOTIFICATION_CHANNEL_ID = "NOTIFICATION_CHANNEL_ID";
    public final static String NOTIFICATION_CHANNEL_NAME = "NOTIFICATION_CHANNEL";
    public final static String FIREBASE_INSTANCE_NAME = "FIREBASE_INSTANCE_NAME";
    @Deprecated
    private final Map<Integer, AndroidNotification> notifications;
    private final BaseActivity context;
    private final String defaultIcon;
    private final NotificationManager notificationManager;
    /**
     * One editor is reused for every change, so puts and removes accumulate until
     * commitNotificationsChanges writes them.
     */
    private final SharedPreferences.Editor prefsEditor;
    /**
     * Receivers still waiting for a token; each access synchronizes on the list itself.
     */
    private final List<BroadcastReceiver> tokenReceivers = new ArrayList<>();

    public static final String TOKEN_ID = "TOKEN_ID";
    public static final String TOKEN_ID_INTENT_FILTER = "TOKEN_ID_INTENT_FILTER";

    public AndroidNotificationsSdk(String defaultIcon) {
        this.notifications = new HashMap<>();

        // The context provider must hold a BaseActivity here or the cast throws
        // ClassCastException; registering as a listener is what drives onCreate and onDestroy
        // below.
        this.context = ((BaseActivity) AndroidModules.ContextProvider.getContext());
        this.context.addListener(this);

        this.prefsEditor = NativeApp.getPreferences().getPreferences().edit();
        this.defaultIcon = defaultIcon;
        this.notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
    }

    /**
     * Returns the named Firebase instance, creating it from the app's resource configuration when
     * getInstance throws because no app with that name exists yet.
     */
    public static FirebaseApp getFirebaseApp(Context context) {
        try {
            return FirebaseApp.getInstance(FIREBASE_INSTANCE_NAME);
        } catch (Exception e) {
            return FirebaseApp.initializeApp(context, FirebaseOptions.fromResource(context), FIREBASE_INSTANCE_NAME);
        }
    }

    /**
     * Calls the listener with the current token, or registers a one-shot receiver for
     * TOKEN_ID_INTENT_FILTER when there is none yet; if no Firebase app comes back, the listener
     * is not called at all.
     */
    public void getRegistrationId(final RemoteRegistrationListener listener) {
        FirebaseApp firebaseApp = getFirebaseApp(context);
        if (firebaseApp != null) {
            String token = FirebaseInstanceId.getInstance(firebaseApp).getToken();
            if (token == null) {
                // No token yet: wait for FirebaseIdService to broadcast the refreshed one.
                BroadcastReceiver receiver = new BroadcastReceiver() {
                    @Override
                    public void onReceive(Context context, Intent intent) {
                        synchronized (tokenReceivers) {
                            // Only a receiver still in the list continues, so the listener fires
                            // at most once and a receiver already dropped by onDestroy does
                            // nothing.
                            if (!tokenReceivers.remove(this)) {
                                return;
                            }
                        }
                        AndroidNotificationsSdk.this.context.unregisterReceiver(this);
                        Bundle extras = intent.getExtras();
                        String token = extras.getString(TOKEN_ID);
                        // A missing or empty token in the broadcast counts as failure.
                        if (token != null && !token.isEmpty()) {
                            listener.onSuccess(token);
                        } else {
                            listener.onFail();
                        }
                    }
                };
                synchronized (tokenReceivers) {
                    tokenReceivers.add(receiver);
                }
                context.registerReceiver(receiver, new IntentFilter(TOKEN_ID_INTENT_FILTER));
            } else {
                listener.onSuccess(token);
            }
        }
    }

    /**
     * Always reports DENIED, and the setter below ignores its argument.
     */
    public NotificationsPermissionState getNotificationPermissionState() {
        return NotificationsPermissionState.DENIED;
    }

    public void setNotificationPermissionState(NotificationsPermissionState state) {}

    /**
     * Succeeds at once without asking the platform for anything.
     */
    public void registerLocalNotifications(LocalRegistrationListener listener) {
        listener.onSuccess();
    }

    /**
     * Schedule local notification.
     *
     * @param uid     Unique notification id
     * @param time    Notification time in epoch seconds
     * @param title   Notification title
     * @param message Notification message
     * @param icon    Optional icon resource name
     * @return notification uid.
     */
    public int scheduleLocalNotification(int uid, long time, String title, String message,
                                         String icon) {
        return scheduleLocalNotification(uid, time, title, message, icon, null);
    }

    /**
     * Schedule local notification.
     *
     * @param uid      Unique notification id
     * @param time     Notification time in epoch seconds
     * @param title    Notification title
     * @param message  Notification message
     * @param icon     Optional icon resource name
     * @param userInfo Map of user data.
     * @return notification uid.
     */
    public int scheduleLocalNotification(int uid, long time, String title, String message,
                                String icon, Map<String, String> userInfo) {
        // Times arrive in epoch seconds and are kept in milliseconds, so 1700000000 becomes
        // 1700000000000; a null icon falls back to the constructor's defaultIcon.
        AndroidNotification notification = new AndroidNotification(
                uid,
                time * 1000, // ms
                title,
                message,
                icon != null ? icon : defaultIcon,
                userInfo
        );
        // The uid is returned as given, not generated; the preference change stays pending until
        // commitNotificationsChanges.
        schedule(notification);
        return uid;
    }

    /**
     * The array is sized from the key set and filled from the values, which have the same count;
     * it holds uids rather than the broadcast ids used as keys, in HashMap order.
     */
    public int[] getLocalNotifications() {
        final Set<Integer> keySet = notifications.keySet();
        final int[] output = new int[keySet.size()];
        int next = 0;
        for (AndroidNotification notification: notifications.values()) {
            output[next++] = notification.getUid();
        }
        return output;
    }

    /**
     * Cancel previously scheduled notification.
     *
     * @param uid Notification uid
     */
    public boolean cancelLocalNotification(int uid) {
        // Any notification shown under this id is cleared even if nothing scheduled matches, so
        // the return value only says whether a scheduled one was tracked.
        notificationManager.cancel(uid);
        AndroidNotification notification = getNotificationByUid(uid);
        if (notification != null) {
            cancel(notification);
            return true;
        }
        return false;
    }

    /**
     * Cancel all previously scheduled notifications.
     */

    public void cancelAllLocalNotifications() {
        notificationManager.cancelAll();
        // Works on a copy because cancel removes entries from the map, and changing a HashMap
        // while iterating its values throws ConcurrentModificationException.
        List<AndroidNotification> forCancel = new ArrayList<AndroidNotification>(notifications.values());
        while (!forCancel.isEmpty()) {
            AndroidNotification notification = forCancel.remove(forCancel.size() - 1);
            cancel(notification);
        }
    }

    /**
     * Writes all pending puts and removes at once; commit blocks until the write finishes.
     */
    public void commitNotificationsChanges() {
        if (prefsEditor != null) {
            prefsEditor.commit();
            Log.d("ellelin", "commit to SharedPreferences.");
        }
    }

    public long getLocalNotificationTime(int uid) {
        AndroidNotification notification = getNotificationByUid(uid);
        // Returns -1 for an unknown uid, otherwise the time in epoch seconds, as scheduled.
        return notification != null ? notification.getTime() / 1000 : -1;
    }

    public String getLocalNotificationTitle(int uid) {
        AndroidNotification notification = getNotificationByUid(uid);
        return notification != null ? notification.getTitle() : null;
    }

    public String getLocalNotificationMessage(int uid) {
        AndroidNotification notification = getNotificationByUid(uid);
        return notification != null ? notification.getMessage() : null;
    }

    public String getLocalNotificationIcon(int uid) {
        AndroidNotification notification = getNotificationByUid(uid);
        return notification != null ? notification.getIcon() : null;
    }

    @Override
    public void onCreate() {
        // The stored handles come from alarms set earlier, so each is cancelled by id before the
        // key is rewritten from the current map.
        new RenderingThreadRunner().run(new Runnable() {
            @Override
            public void run() {
                // Clears keys left by the older per-notification storage before handles are read.
                removeAllNotificationsFromSharedPreferences();
                notificationManager.cancelAll();
                SharedPreferences prefs = NativeApp.getPreferences().getPreferences();
                String handles = prefs.getString(HANDLES_KEY, null);
                if (handles != null) {
                    final String[] handleList = handles.split(SEPARATOR);
                    for (int i = 0; i < handleList.length; ++i) {
                        // Each piece must parse as an integer, otherwise Integer.valueOf throws
                        // NumberFormatException out of this runnable.
                        Integer handleId = Integer.valueOf(handleList[i]);
                        AndroidNotification.cancel(context, handleId);
                    }
                }
                // With an empty map this removes HANDLES_KEY, so the same handles are not
                // cancelled again on the next start; the commit makes that lasting.
                saveHandles();
                commitNotificationsChanges();
            }
        });
    }

    @Override
    public void onStart() {
    }

    @Override
    public void onResume() {
    }

    @Override
    public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        return false;
    }

    @Override
    public void onPause() {
    }

    @Override
    public void onStop() {
    }

    @Override
    public void onDestroy() {
        // Unregisters receivers that never got a token before the activity goes away, then empties
        // the list.
        synchronized (tokenReceivers) {
            for (BroadcastReceiver receiver : tokenReceivers) {
                context.unregisterReceiver(receiver);
            }
            tokenReceivers.clear();
        }
        new RenderingThreadRunner().run(new Runnable() {
            @Override
            public void run() {
                // Notification channels exist only from API 26, so older devices skip the delete.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    AndroidNotificationsSdk.this.notificationManager.deleteNotificationChannel(NOTIFICATION_CHANNEL_ID);
                }
            }
        });
    }

    /**
     * Updates the map and handle list first, so the getters see the notification regardless of
     * when the runner performs the platform scheduling.
     */
    private void schedule(final AndroidNotification notification) {
        final int handleId = notification.getBroadcastId();
        // A second notification with the same broadcast id replaces the first in the map.
        notifications.put(handleId, notification);
        saveHandles();
        new RenderingThreadRunner().run(new Runnable() {
            @Override
            public void run() {
                notification.schedule(context);
            }
        });
    }

    /**
     * Mirrors schedule: map and handle list change immediately, the platform cancel goes through
     * the runner.
     */
    private void cancel(final AndroidNotification notification) {
        final int handleId = notification.getBroadcastId();
        notifications.remove(handleId);
        saveHandles();
        new RenderingThreadRunner().run(new Runnable() {
            @Override
            public void run() {
                notification.cancel(context);
            }
        });
    }

    /**
     * Joins the current keys without a trailing separator: keys 3 and 7 give "3;7", a single key 5
     * gives "5"; an empty map removes the key rather than writing a value.
     */
    private void saveHandles() {
        final Set<Integer> handles = notifications.keySet();
        if (handles.isEmpty()) {
            remove(HANDLES_KEY);
        } else {
            final StringBuilder sb = new StringBuilder();
            int size = handles.size();
            for (int handleId : handles) {
                sb.append(handleId);
                // The countdown skips the separator after the last key; with two keys it is
                // appended after the first one only.
                if (--size > 0) {
                    sb.append(SEPARATOR);
                }
            }
            final String value = sb.toString();
            put(HANDLES_KEY, value);
        }
    }

    @Deprecated
    private void removeAllNotificationsFromSharedPreferences() {
        boolean removed = NativeApp.getPreferences().getPreferences()
                .getBoolean(NOTIFICATIONS_REMOVED, false);
        if (!removed) {
            // Matching keys are gathered first and removed afterwards, outside the loop over the
            // map that getAll returned.
            List<String> notificationsToRemove = new ArrayList<String>();
            Map<String, ?> keys = NativeApp.getPreferences().getPreferences().getAll();
            for (String key : keys.keySet()) {
                if (key.contains(NOTIFICATION_PREFIX)) {
                    notificationsToRemove.add(key);
                }
            }

            for (String key : notificationsToRemove) {
                remove(key);
            }

            prefsEditor.putBoolean(NOTIFICATIONS_REMOVED, true);
        }
    }

    /**
     * Linear scan because the map is keyed by broadcast id; with duplicate uids the first match in
     * HashMap order wins.
     */
    private AndroidNotification getNotificationByUid(int uid) {
        for (AndroidNotification notification : notifications.values()) {
            if (notification.getUid() == uid) {
                return notification;
            }
        }
        return null;
    }

    /**
     * Changes only the shared editor; nothing is stored until commitNotificationsChanges.
     */
    private void put(String name, String value) {
        if (prefsEditor != null) {
            prefsEditor.putString(name, value);
            Log.d("ellelin", String.format("put [key: %s, value: %s] to SharedPreferences.", name, value));
        }
    }

    private void remove(String key) {
        if (prefsEditor != null) {
            prefsEditor.remove(key);
            Log.d("ellelin", String.format("remove [key: %s] from SharedPreferences.", key));
        }
    }
}
