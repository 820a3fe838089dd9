/*
 * A static front over one AndroidNotificationsSdk that init() creates and starts. Every other call
 * except muteReceiver does nothing before init and returns a fixed default: false, null or -1.
 * After init, each call goes straight to the sdk.
 */
package com.ellelin.mobile.api.notifications;

import java.util.HashMap;
import java.util.Map;

public final class AndroidNotificationsApi {

    private static AndroidNotificationsApi instance;
    private static AndroidNotificationsSdk sdk;
    private static boolean initialized;

    private AndroidNotificationsApi() {
    }

    /**
     * Only the first call has any effect; later calls return at once, and their senderId is
     * ignored.
     */
    public static void init(String senderId) {
        if (initialized) {
            return;
        }
        instance = new AndroidNotificationsApi();
        sdk = new AndroidNotificationsSdk(senderId);
        sdk.onCreate();
        initialized = true;
    }

    public static void cancelAllLocalNotifications() {
        if (initialized) {
            sdk.cancelAllLocalNotifications();
        }
    }

    public static boolean cancelLocalNotification(int uid) {
        if (initialized) {
            return sdk.cancelLocalNotification(uid);
        }
        return false;
    }

    public static String getLocalNotificationIcon(int uid) {
        if (initialized) {
            return sdk.getLocalNotificationIcon(uid);
        }
        return null;
    }

    public static String getLocalNotificationMessage(int uid) {
        if (initialized) {
            return sdk.getLocalNotificationMessage(uid);
        }
        return null;
    }

    public static long getLocalNotificationTime(int uid) {
        if (initialized) {
            return sdk.getLocalNotificationTime(uid);
        }
        return -1;
    }

    public static String getLocalNotificationTitle(int uid) {
        if (initialized) {
            return sdk.getLocalNotificationTitle(uid);
        }
        return null;
    }

    public static int[] getLocalNotifications() {
        if (initialized) {
            return sdk.getLocalNotifications();
        }
        return null;
    }

    public static void registerLocalNotifications(LocalRegistrationListener listener) {
        if (initialized) {
            sdk.registerLocalNotifications(listener);
        }
    }

    public static void registerRemoteNotification(RemoteRegistrationListener listener) {
        if (initialized) {
            sdk.getRegistrationId(listener);
        }
    }

    /**
     * userInfo is a flat list of key, value pairs: {"a", "1", "b", "2"} becomes {a=1, b=2}. Its
     * length must be even, because an odd length ends in ArrayIndexOutOfBoundsException. A null
     * list passes an empty map.
     */
    public static int scheduleLocalNotification(int uid, long time, String title, String message, String icon, String[] userInfo) {
        if (initialized) {
            Map<String, String> map = new HashMap<>();
            if (userInfo != null) {
                for (int i = 0; i < userInfo.length; i += 2) {
                    map.put(userInfo[i], userInfo[i + 1]);
                }
            }
            return sdk.scheduleLocalNotification(uid, time, title, message, icon, map);
        }
        return -1;
    }

    public static void commitNotificationsChanges() {
        if (initialized) {
            sdk.commitNotificationsChanges();
        }
    }

    //---------------- Firebase services methods ----------

    public static void muteReceiver(boolean isMuted) {
        // Goes to the Firebase messaging service directly, whether or not init has run.
        FirebaseRemoteMessagingService.muteReceiver(isMuted);
    }
}
