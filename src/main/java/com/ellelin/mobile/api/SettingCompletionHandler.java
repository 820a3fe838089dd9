/*
 * Callback taking one NotificationStatus value for a single notification setting.
 */
package com.ellelin.mobile.api;

public interface SettingCompletionHandler {
    void handleSettingStatus(NotificationStatus notificationStatus);
}
