/*
 * Tests the notifications bridge end to end under Robolectric, starting the launcher and calling
 * AndroidNotificationsProtocolApi through a handle from link(), as the engine does. Local
 * notifications are scheduled as alarms, fired by sending their PendingIntents and idling the main
 * looper, and then checked in the shadow NotificationManager. Push traffic goes through deliver(),
 * which broadcasts FCM intents and runs the messaging service by hand. Engine callbacks are
 * checked by waiting on EngineLog for the call text, built from the API prefix, the listener ids
 * passed in and the encoded arguments.
 */
package com.ellelin.mobile.api.notifications;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;

import com.appsflyer.AppsFlyerLib;
import com.ellelin.mobile.api.AndroidNotificationsProtocolApi;
import com.ellelin.mobile.api.AuthorizationStatus;
import com.ellelin.mobile.api.NotificationStatus;
import com.ellelin.mobile.bridge.ObjectMapper;
import com.google.firebase.iid.FirebaseInstanceIdReceiver;
import com.pribeto.zombiesettlersv2.EngineLog;
import com.pribeto.zombiesettlersv2.LauncherActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowNotificationManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The notifications bridge started from the launcher and called the way the engine calls it.
 */
@RunWith(RobolectricTestRunner.class)
public class NotificationsTest {
    /**
     * Prefix of every engine callback this bridge logs: the API class's full name and a dot,
     * followed by the callback name and its arguments.
     */
    private static final String API = "com.ellelin.mobile.api.AndroidNotificationsProtocolApi.";

    private ActivityController<LauncherActivity> controller;
    private LauncherActivity activity;
    private int handle;

    /**
     * Each test gets a freshly launched launcher and a new handle; every bridge call below passes
     * that handle to reach the same implementation.
     */
    @Before
    public void start() throws Exception {
        controller = EngineLog.launch();
        activity = controller.get();
        handle = AndroidNotificationsProtocolApi.link();
    }

    /**
     * A status as the bridge encodes it for the engine: not null, then the ordinal.
     */
    private static String encoded(Enum<?> status) {
        // The closing parenthesis ends the logged call, so an ordinal of 2 yields "[0, 0, 0, 0,
        // 2])", and a whole callback line can be compared with assertEquals.
        return "[0, 0, 0, 0, " + status.ordinal() + "])";
    }

    private ShadowAlarmManager alarms() {
        return shadowOf(activity.getSystemService(AlarmManager.class));
    }

    private ShadowNotificationManager notifications() {
        return shadowOf(activity.getSystemService(NotificationManager.class));
    }

    private static Map<String, String> notification(int id, long time, String title) {
        Map<String, String> info = new HashMap<>();
        info.put(NotificationReceiver.NOTIFICATION_ID, String.valueOf(id));
        info.put(NotificationReceiver.NOTIFICATION_TIME, String.valueOf(time));
        info.put(NotificationReceiver.NOTIFICATION_TITLE, title);
        info.put(NotificationReceiver.NOTIFICATION_MESSAGE, "Your crops are ready");
        info.put(NotificationReceiver.NOTIFICATION_ICON, "ic_notification");
        return info;
    }

    private static long inAMinute() {
        // Seconds since the epoch, which is the unit the bridge takes and reports; the alarm
        // itself is set in milliseconds, so time * 1000 is what the alarm shows.
        return System.currentTimeMillis() / 1000 + 60;
    }

    @Test
    public void localNotificationFiresAndItsTapStartsTheAppAndTellsTheEngine() throws Exception {
        long time = inAMinute();
        // The extra "reward" key is not one the receiver names; the equality at the end shows it
        // still comes back to the engine.
        Map<String, String> info = notification(7, time, "Harvest");
        info.put("reward", "gold");
        // The map form of scheduling returns the id it read from NOTIFICATION_ID, here 7.
        assertEquals(7, AndroidNotificationsProtocolApi.scheduleLocalNotification(handle,
                ObjectMapper.convert_StringToStringMap_To_ByteArray(info)));

        ShadowAlarmManager.ScheduledAlarm alarm = alarms().getNextScheduledAlarm();
        assertEquals(AlarmManager.RTC_WAKEUP, alarm.getType());
        assertEquals(time * 1000, alarm.getTriggerAtMs());
        // Sending the alarm's PendingIntent fires it at once, and idling the main looper lets the
        // receiver post the notification under id 7 before it is looked up.
        alarm.operation.send();
        shadowOf(Looper.getMainLooper()).idle();

        Notification shown = notifications().getNotification(7);
        assertEquals("Harvest", shadowOf(shown).getContentTitle());
        assertEquals("Your crops are ready", shadowOf(shown).getContentText());

        // The tap intent opens the launcher, so building a launcher activity with it plays the app
        // being started from the notification.
        Intent tap = shadowOf(shown.contentIntent).getSavedIntent();
        assertEquals(LauncherActivity.class.getName(), tap.getComponent().getClassName());
        Robolectric.buildActivity(LauncherActivity.class, tap).setup();
        // A new handle for the newly started launcher; registering the start listener on it makes
        // the bridge report the full user-info map of the tapped notification.
        int started = AndroidNotificationsProtocolApi.link();
        AndroidNotificationsProtocolApi.setNotificationAppStartListener(started, 11, 12);
        try {
            String told = EngineLog.await(API + "NotificationAppStartListener_onStartFromNotification(11, 12, ");
            assertEquals(info, ObjectMapper.convert_ByteArray_To_StringToStringMap(EngineLog.bytes(told)));
        } finally {
            // Removed in finally, so the listener does not stay registered when an assertion
            // fails.
            AndroidNotificationsProtocolApi.removeNotificationAppStartListener(started, 11, 12);
        }
    }

    /**
     * With Play services, getToken() fails too (FCM's servers are not here) and the code waits for
     * the token that Firebase hands to onNewToken. A registration that has its token is not told
     * again: a later token goes only to the registration waiting then.
     */
    @Test
    public void pushTokenReachesTheEngineThroughOnNewToken() {
        // Makes the availability shadow report Play services as present; it is put back in finally
        // so other tests see the real answer.
        ShadowGoogleApiAvailabilityLight.present = true;
        try {
            AndroidNotificationsProtocolApi.registerRemoteNotification(handle, 21, 22);
            // A registered receiver for TOKEN_ID_INTENT_FILTER shows the bridge is now waiting for
            // a token from onNewToken.
            EngineLog.await(() -> shadowOf(activity.getApplication()).getRegisteredReceivers().stream()
                    .anyMatch(r -> r.intentFilter.hasAction("TOKEN_ID_INTENT_FILTER")), "the wait for a new token");
            deliver(new Intent("com.google.firebase.messaging.NEW_TOKEN").putExtra("token", "fcm-token"));
            EngineLog.awaitLog(API + "RemoteRegistrationListener_onSuccess(21, 22, fcm-token)");
            // The same token is also handed to AppsFlyer as its uninstall token.
            assertEquals("fcm-token", AppsFlyerLib.getInstance().getUninstallToken());
            // Counting receivers first lets the second registration's wait be seen as the count
            // growing.
            int receivers = shadowOf(activity.getApplication()).getRegisteredReceivers().size();
            AndroidNotificationsProtocolApi.registerRemoteNotification(handle, 23, 24);
            EngineLog.await(() -> shadowOf(activity.getApplication()).getRegisteredReceivers().size() > receivers,
                    "the second wait for a new token");
        } finally {
            ShadowGoogleApiAvailabilityLight.present = false;
        }
        // Delivered after present is reset, since registration 23/24 is already waiting and no
        // longer needs the availability check.
        deliver(new Intent("com.google.firebase.messaging.NEW_TOKEN").putExtra("token", "fcm-token-2"));
        EngineLog.awaitLog(API + "RemoteRegistrationListener_onSuccess(23, 24, fcm-token-2)");
        // Registration 21/22 already had its token, so the later token must not reach it.
        assertEquals(0, EngineLog.count(API + "RemoteRegistrationListener_onSuccess(21, 22, fcm-token-2)"));
    }

    @Test
    public void pushTokenFailsWithoutPlayServicesAndDataMessagesShowOnlyOutsideTheGame() throws Exception {
        // With present left false, registration fails at once with this message.
        AndroidNotificationsProtocolApi.registerRemoteNotification(handle, 21, 22);
        assertNotNull(EngineLog.await(API + "RemoteRegistrationListener_onFail(21, 22, Push services unavailable."));

        Intent push = new Intent("com.google.android.c2dm.intent.RECEIVE")
                .putExtra("google.message_id", "m-1")
                .putExtra("title", "Raid!")
                .putExtra("text", "Zombies at the gate")
                .putExtra("camp", "3");
        deliver(push);
        // While the game activity is resumed, a data message shows nothing.
        assertEquals(0, notifications().size());

        controller.pause();
        // A new message id is given because the notification is filed under the message id's
        // hashCode, here "m-4".hashCode().
        deliver(push.putExtra("google.message_id", "m-4"));
        Notification shown = notifications().getNotification("m-4".hashCode());
        assertEquals("Raid!", shadowOf(shown).getContentTitle());
        // The tap intent carries the custom data as JSON in NOTIFICATION_INFO; the display fields
        // like the title are left out of it.
        String userInfo = shadowOf(shown.contentIntent).getSavedIntent().getStringExtra(NotificationReceiver.NOTIFICATION_INFO);
        assertTrue(userInfo, userInfo.contains("\"camp\":\"3\""));
        assertFalse(userInfo, userInfo.contains("Raid!"));
    }

    @Test
    public void permissionRequestAnswersTheEngineAndSettingsFollowTheChannel() throws Exception {
        AndroidNotificationsProtocolApi.registerLocalNotifications(handle, 31, 32);
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        // Only POST_NOTIFICATIONS is requested.
        assertArrayEquals(new String[]{Manifest.permission.POST_NOTIFICATIONS}, request.requestedPermissions);
        // The grant is set on the shadow application before the result is delivered, so later
        // status checks see the permission as held.
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.POST_NOTIFICATIONS);
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                new int[]{PackageManager.PERMISSION_GRANTED});
        assertNotNull(EngineLog.await(API + "LocalRegistrationListener_onSuccess(31, 32)"));

        String authorization = API + "AuthorizationStatusCompletionHandler_handleAuthorizationStatus(";
        // The last argument differs per query, 1 to 4, so each wait matches only its own answer;
        // before any notification is posted the status is NOT_DETERMINED even with the permission
        // granted.
        AndroidNotificationsProtocolApi.getNotificationAuthorizationStatus(handle, 33, 1);
        assertEquals(authorization + "33, 1, " + encoded(AuthorizationStatus.NOT_DETERMINED), EngineLog.await(authorization + "33, 1,"));

        // Posting one notification also creates the channel looked up below; afterwards the status
        // reads AUTHORIZED.
        AndroidNotificationsProtocolApi.scheduleLocalNotification(handle, 1, inAMinute(), "Harvest", "Now", "ic_notification");
        alarms().getNextScheduledAlarm().operation.send();
        shadowOf(Looper.getMainLooper()).idle();
        AndroidNotificationsProtocolApi.getNotificationAuthorizationStatus(handle, 33, 2);
        assertEquals(authorization + "33, 2, " + encoded(AuthorizationStatus.AUTHORIZED), EngineLog.await(authorization + "33, 2,"));
        AndroidNotificationsProtocolApi.getNotificationBadgeSetting(handle, 35, 36);
        assertEquals(API + "SettingCompletionHandler_handleSettingStatus(35, 36, " + encoded(NotificationStatus.ENABLED),
                EngineLog.await(API + "SettingCompletionHandler_handleSettingStatus(35, 36,"));

        // A default channel set to IMPORTANCE_NONE gives DEFAULT_CHANNEL_IS_DENIED while the app's
        // notifications are still enabled.
        activity.getSystemService(NotificationManager.class).getNotificationChannel("NOTIFICATION_CHANNEL_ID")
                .setImportance(NotificationManager.IMPORTANCE_NONE);
        AndroidNotificationsProtocolApi.getNotificationAuthorizationStatus(handle, 33, 3);
        assertEquals(authorization + "33, 3, " + encoded(AuthorizationStatus.DEFAULT_CHANNEL_IS_DENIED), EngineLog.await(authorization + "33, 3,"));
        // Disabling notifications for the whole app gives DENIED, which wins over the channel
        // case, as both now hold.
        notifications().setNotificationsEnabled(false);
        AndroidNotificationsProtocolApi.getNotificationAuthorizationStatus(handle, 33, 4);
        assertEquals(authorization + "33, 4, " + encoded(AuthorizationStatus.DENIED), EngineLog.await(authorization + "33, 4,"));
    }

    @Test
    public void refusedPermissionFailsTheRegistration() throws Exception {
        AndroidNotificationsProtocolApi.registerLocalNotifications(handle, 41, 42);
        // The request code is taken from AbstractNotificationsApi, as no request is read back
        // here; a denied result fails the registration.
        activity.onRequestPermissionsResult(AbstractNotificationsApi.PERMISSION_REQUEST_CODE,
                new String[]{Manifest.permission.POST_NOTIFICATIONS}, new int[]{PackageManager.PERMISSION_DENIED});
        assertNotNull(EngineLog.await(API + "LocalRegistrationListener_onFail(41, 42)"));
    }

    @Test
    public void cancelRemovesOnlyThatNotificationAndQueriesAnswerInSecondsAsScheduled() throws Exception {
        long time = inAMinute();
        // Scheduling id 2 a second time replaces the first, so only two alarms remain.
        AndroidNotificationsProtocolApi.scheduleLocalNotification(handle, 1, time, "One", "First", "ic_notification");
        AndroidNotificationsProtocolApi.scheduleLocalNotification(handle, 2, time + 60, "Two", "Second", "ic_notification");
        AndroidNotificationsProtocolApi.scheduleLocalNotification(handle, 2, time + 120, "Two", "Later", "ic_notification");
        assertEquals(2, alarms().getScheduledAlarms().size());

        // Cancel reports whether the id was scheduled: true the first time, false once it is gone.
        assertTrue(AndroidNotificationsProtocolApi.cancelLocalNotification(handle, 1));
        assertFalse(AndroidNotificationsProtocolApi.cancelLocalNotification(handle, 1));
        assertEquals(1, alarms().getScheduledAlarms().size());
        // The remaining alarm is id 2's latest schedule, (time + 120) * 1000 ms.
        assertEquals((time + 120) * 1000, alarms().getNextScheduledAlarm().getTriggerAtMs());
        // The id list comes back as an int array encoded to bytes.
        assertArrayEquals(ObjectMapper.convert_IntArray_To_ByteArray(new int[]{2}),
                AndroidNotificationsProtocolApi.getLocalNotifications(handle));
        assertEquals(time + 120, AndroidNotificationsProtocolApi.getLocalNotificationTime(handle, 2));
        assertEquals("Later", AndroidNotificationsProtocolApi.getLocalNotificationMessage(handle, 2));

        // An unknown id gives -1 for its time and null for its title.
        assertEquals(-1, AndroidNotificationsProtocolApi.getLocalNotificationTime(handle, 9));
        assertNull(AndroidNotificationsProtocolApi.getLocalNotificationTitle(handle, 9));
        List<Map<String, String>> userInfo = new ArrayList<>();
        AndroidNotificationsProtocolApi.getImplementation(handle).getLocalNotificationUserInfo(9, userInfo::add);
        // get(0) only works if the callback ran, so this proves it was called once with null.
        assertNull(userInfo.get(0));
    }

    @Test
    public void alarmsOfAnEarlierRunAreCancelledAndDismissedNotificationsForgotten() throws Exception {
        long time = inAMinute();
        AndroidNotificationsProtocolApi.scheduleLocalNotification(handle, 3, time, "Three", "Soon", "ic_notification");
        AndroidNotificationsProtocolApi.scheduleLocalNotification(handle, 4, time, "Four", "Soon", "ic_notification");
        // Changes are committed, so what is stored is what a later run will find.
        AndroidNotificationsProtocolApi.commitNotificationsChanges(handle);
        alarms().getNextScheduledAlarm().operation.send();
        shadowOf(Looper.getMainLooper()).idle();
        Notification shown = notifications().getAllNotifications().get(0);
        // Dismissing the shown notification sends its delete intent; the bridge then forgets it,
        // leaving only the other one stored.
        shown.deleteIntent.send();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, AndroidNotificationsProtocolApi.getImplementation(handle).getLocalNotifications().length);

        // A new handle, as a later run of the app would get; cancelling all through it clears
        // alarms, shown notifications and the store read through the old handle.
        int nextRun = AndroidNotificationsProtocolApi.link();
        AndroidNotificationsProtocolApi.cancelAllLocalNotifications(nextRun);
        assertEquals(0, alarms().getScheduledAlarms().size());
        assertEquals(0, notifications().size());
        assertEquals(0, AndroidNotificationsProtocolApi.getImplementation(handle).getLocalNotifications().length);
    }

    @Test(expected = IllegalStateException.class)
    public void scheduleWithoutAnIdIsRefused() {
        Map<String, String> info = notification(5, inAMinute(), "Five");
        info.remove(NotificationReceiver.NOTIFICATION_ID);
        // A map without NOTIFICATION_ID is refused with IllegalStateException.
        AndroidNotificationsProtocolApi.scheduleLocalNotification(handle, ObjectMapper.convert_StringToStringMap_To_ByteArray(info));
    }

    @Test
    public void pushMessagesForOthersOrIncompleteAreNotShown() {
        // Paused, so any message that passed the checks would be shown.
        controller.pause();
        // Marked with the uninstall-tracking key, so it is not shown.
        deliver(new Intent("com.google.android.c2dm.intent.RECEIVE")
                .putExtra("google.message_id", "m-2").putExtra("title", "t").putExtra("text", "x")
                .putExtra("af-uinstall-tracking", "true"));
        // Has no title, so it is not shown.
        deliver(new Intent("com.google.android.c2dm.intent.RECEIVE")
                .putExtra("google.message_id", "m-3").putExtra("text", "x"));
        // Carries an origin extra, so it is not shown.
        deliver(new Intent("com.google.android.c2dm.intent.RECEIVE")
                .putExtra("google.message_id", "m-5").putExtra("title", "t").putExtra("text", "x")
                .putExtra("origin", "helpshift"));
        assertEquals(0, notifications().size());
    }

    /**
     * Hands an FCM intent to the app as Play services does: a broadcast to Firebase's
     * FirebaseInstanceIdReceiver (which also handles FirebaseMessaging's new tokens). A
     * high-priority one is passed on by starting the messaging service, whose start the system
     * makes here; returns when the service has handled it.
     */
    private void deliver(Intent fcm) {
        // Sent straight to Firebase's receiver as a foreground broadcast, the way Play services
        // hands over a high-priority message.
        activity.sendBroadcast(fcm.setComponent(new ComponentName(activity, FirebaseInstanceIdReceiver.class))
                .addFlags(Intent.FLAG_RECEIVER_FOREGROUND));
        ComponentName messaging = new ComponentName(activity, FirebaseRemoteMessagingService.class);
        // One-element array, so the lambda below can keep the started intent it finds.
        Intent[] start = new Intent[1];
        EngineLog.await(() -> (start[0] = shadowOf(activity.getApplication()).getNextStartedService()) != null
                && messaging.equals(start[0].getComponent()), "the messaging service's start");
        // The service is built and started by hand with the captured intent and start id 1, as
        // Robolectric only records the start.
        FirebaseRemoteMessagingService service =
                Robolectric.buildService(FirebaseRemoteMessagingService.class, start[0]).create().startCommand(0, 1).get();
        EngineLog.await(() -> shadowOf(service).isStoppedBySelf(), "the messaging service's end");
    }
}
