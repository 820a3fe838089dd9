/*
 * Receives FCM messages and token changes and turns them into local notifications or broadcasts.
 * onMessageReceived first offers each message to the HelpShift forwarder and drops messages that
 * carry the af-uinstall-tracking key. It shows nothing while the static muted flag is set.
 * Otherwise it reads this service's manifest meta-data and splits the message data into display
 * fields and an extra payload. It then calls scheduleNotification once the title, text and message
 * id are all non-empty. onNewToken forwards each new token to the HelpShift and AppsFlyer
 * receivers, then broadcasts it to the app's own package, which completes a pending registration
 * in FcmNotificationsApi.
 */
package com.ellelin.mobile.api.notifications;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.ServiceInfo;
import android.os.Bundle;

import com.google.firebase.FirebaseApp;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.ellelin.mobile.AndroidLog;
import com.ellelin.mobile.android.Log;
import com.ellelin.mobile.android.Utils;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

import unnamed.StringUtils;

public class FirebaseRemoteMessagingService extends FirebaseMessagingService {
    private static final Log LOG = AndroidLog.forClass(FirebaseRemoteMessagingService.class);
    
    /**
     * Written by FcmNotificationsApi.muteReceiver and read on the messaging thread. Because it is
     * volatile, a change is seen by the next message without locking.
     */
    private static volatile boolean muted = false;


    public static void muteReceiver(boolean mute) {
        muted = mute;
    }

    private boolean notNull(String string) {
        return string != null && !string.isEmpty();
    }

    private void scheduleNotification(Context context, Bundle data, String title, String text, String notificationId, String smallLayoutId, String bigLayoutId, String payload, Map<String, String> additionalPayload) throws ClassNotFoundException {
        // The message id's hashCode serves as both the PendingIntent request code and the
        // notification id. A repeated message id therefore replaces its earlier notification and
        // intent instead of adding a new one; for example, id "a" maps to 97.
        int notificationIdInt = notificationId.hashCode();
        LOG.debug("Notification: Creating pending intent.");

        String launchActivityName = Utils.getLaunchActivityClassName(context);
        // An unknown launch activity throws ClassNotFoundException here. onMessageReceived catches
        // it and logs it, and no notification is shown.
        Class<?> launchActivity = Class.forName(launchActivityName);

        Intent launchIntent = new Intent(context, launchActivity);
        // Adds the payload as one JSON string for the launched activity to read. An empty map adds
        // no extra.
        if (additionalPayload != null && !additionalPayload.isEmpty()) {
            launchIntent.putExtra("notification-user-info", new JSONObject(additionalPayload).toString());
        }
        // FLAG_UPDATE_CURRENT swaps in the new extras when a pending intent with the same request
        // code already exists. An explicit mutability flag is required when targeting Android 12
        // or later.
        PendingIntent pendingIntent = PendingIntent.getActivity(context, notificationIdInt, launchIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

        // getIdentifier returns 0 when no ic_launcher mipmap exists, and Bundle.getInt returns 0
        // when the meta-data key is absent.
        int launcherIconId = context.getResources().getIdentifier("ic_launcher", "mipmap", context.getPackageName());
        int notificationIconId = data.getInt("com.ellelin.mobile.android.ICON_RESOURCE_ID");

        LOG.debug("Notification: Creating notification.");
        Notification notification = AndroidNotification.create(context, notificationIdInt, notificationIconId, launcherIconId, smallLayoutId, bigLayoutId, payload, title, text, pendingIntent, System.currentTimeMillis(), null);
        // With FLAG_ONLY_ALERT_ONCE, a notification that replaces one with the same id does not
        // sound or vibrate again.
        notification.flags = notification.flags | Notification.FLAG_ONLY_ALERT_ONCE;
        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        notificationManager.notify(notificationIdInt, notification);

        LOG.debug("Notification: NotificationService invoked.");
    }

    @Override
    public void onMessageReceived(RemoteMessage message) {
        String messageId = message.getMessageId();

        Map<String, String> data = message.getData();
        // When HelpShift takes the message, or the message has the af-uinstall-tracking key, no
        // local notification is made and nothing is logged.
        if (!FcmNotificationsApi.sendDataToHelpShift(this.getApplicationContext(), data) && !message.getData().containsKey("af-uinstall-tracking")) {
            LOG.debug(StringUtils.concat("Notification: FirebaseRemoteMessagingService onMessageReceived message: ", messageId));
            if (!muted) {
                Context context = this.getApplicationContext();

                Bundle meta;
                try {
                    ComponentName cn = new ComponentName(context, FirebaseRemoteMessagingService.class);
                    // The icon resource id comes from meta-data on this service's manifest entry.
                    // If the entry cannot be found, the message is dropped without a log line.
                    ServiceInfo si = context.getPackageManager().getServiceInfo(cn, PackageManager.GET_META_DATA);
                    meta = si.metaData;
                } catch (PackageManager.NameNotFoundException e) {
                    return;
                }

                SharedPreferences sp = context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);
                // Used only in the debug log below; it does not affect whether a notification is
                // shown.
                String currentUserId = sp.getString("USER", null);

                LOG.debug((new StringBuilder()).append("Notification: Firebase messageId: ").append(message.getMessageId()).toString());
                LOG.debug("Notification: Firebase current user id: " + currentUserId);
                LOG.debug((new StringBuilder()).append("Notification: receiverMeta is null: ").append(Boolean.toString(meta == null)).toString());
                String title = data.getOrDefault("title", null);
                String body = data.getOrDefault("text", null);
                String bigLayoutId = data.getOrDefault("bigLayoutId", null);
                String smallLayoutId = data.getOrDefault("smallLayoutId", null);
                String payload = data.getOrDefault("buttonText", null);

                // Copies every key except title and text, so layout ids and buttonText appear both
                // as arguments and in the payload.
                Map<String, String> additionalPayload = new HashMap<>();
                for (Map.Entry<String, String> e : data.entrySet()) {
                    String k = e.getKey();
                    if (!k.equals("title") && !k.equals("text")) {
                        additionalPayload.put(k, e.getValue());
                    }
                }
                // All four checks must pass; otherwise the message is logged as an error and not
                // shown.
                if (meta != null && this.notNull(title) && this.notNull(body) && this.notNull(messageId)) {
                    LOG.debug("Notification: Push notification validated successfully.");

                    try {
                        scheduleNotification(context, meta, title, body, messageId, smallLayoutId, bigLayoutId, payload, additionalPayload);
                    } catch (Exception e) {
                        LOG.error(e.toString());
                    }
                } else {
                    LOG.error("receiverMeta is null");
                }
            }
        }
    }

    @Override
    public void onNewToken(String token) {
        FcmNotificationsApi.sendTokenToHelpShift(this.getApplicationContext(), token);
        FcmNotificationsApi.sendTokenToAppsFlyer(this.getApplicationContext(), token);
        Context context = this.getApplicationContext();
        // The forwarding above happens even without a FirebaseApp; only the broadcast needs one.
        FirebaseApp firebaseApp = FcmNotificationsApi.getFirebaseApp(context);
        boolean hasFirebaseApp = firebaseApp != null;
        LOG.debug((new StringBuilder()).append("Notification: Has FirebaseApp in FirebaseIdService: ").append(hasFirebaseApp).toString());
        if (firebaseApp != null) {
            LOG.debug(StringUtils.concat("Notification: Firebase onNewToken: ", token));
            // setPackage limits delivery to this app. This matches the not-exported receiver that
            // registerForRemoteNotifications registers when its token fetch fails.
            Intent intent = new Intent("TOKEN_ID_INTENT_FILTER");
            intent.setPackage(context.getPackageName());
            intent.putExtra("TOKEN_ID", token);
            context.sendBroadcast(intent);
        }
    }
}
