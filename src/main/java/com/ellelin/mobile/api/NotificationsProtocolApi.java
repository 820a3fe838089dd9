/*
 * Declares the notification operations that the handle-based bridge forwards to. Queries about
 * scheduled notifications return their values directly. Registration, user info and settings or
 * authorization status are reported later through the listener or handler object passed in.
 */
package com.ellelin.mobile.api;

import java.util.Map;

public interface NotificationsProtocolApi {

  void registerLocalNotifications(final LocalRegistrationListener listener);

  void registerRemoteNotification(final RemoteRegistrationListener listener);

  void cancelAllLocalNotifications();

  /**
   * IllegalStateException is unchecked, so declaring it only documents the failure and does not
   * force callers to catch it.
   */
  int scheduleLocalNotification(final int notificationId, final long time, final String title,
      final String message, final String icon) throws IllegalStateException;

  /**
   * A second scheduling form that takes only a String-to-String map, which the bridge decodes from
   * bytes before calling it.
   */
  int scheduleLocalNotification(final Map<String, String> userInfo) throws IllegalStateException;

  void setNotificationAppStartListener(final NotificationAppStartListener listener);

  void removeNotificationAppStartListener(final NotificationAppStartListener listener);

  int[] getLocalNotifications();

  boolean cancelLocalNotification(final int notificationId);

  long getLocalNotificationTime(final int notificationId);

  String getLocalNotificationTitle(final int notificationId);

  String getLocalNotificationMessage(final int notificationId);

  String getLocalNotificationIcon(final int notificationId);

  /**
   * Returns nothing; the map is delivered later through the listener's onSuccess.
   */
  void getLocalNotificationUserInfo(final int notificationId,
      final NotificationUserInfoListener listener);

  void commitNotificationsChanges();

  void muteReceiver(final boolean formerInit);

  void getNotificationAuthorizationStatus(final AuthorizationStatusCompletionHandler handler);

  void getNotificationSoundSetting(final SettingCompletionHandler handler);

  void getNotificationAlertSetting(final SettingCompletionHandler handler);

  void getNotificationBadgeSetting(final SettingCompletionHandler handler);

  void getNotificationCriticalAlertSetting(final SettingCompletionHandler handler);

  void getNotificationPreviewsSetting(final PreviewStatusCompletionHandler handler);
}
