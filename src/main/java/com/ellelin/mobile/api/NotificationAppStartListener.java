package com.ellelin.mobile.api;

/**
 * Told when the app was opened from a notification; the data is the notification's user info
 * map in the ObjectMapper string-to-string map encoding.
 */
public interface NotificationAppStartListener {
    void onStartFromNotification(byte[] notificationData);
}
