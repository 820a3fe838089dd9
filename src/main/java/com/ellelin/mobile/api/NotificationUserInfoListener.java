/*
 * Callback that receives a notification's user info as a string-to-string map.
 */
package com.ellelin.mobile.api;

import java.util.Map;

public interface NotificationUserInfoListener {
    void onSuccess(Map<String, String> userInfoMap);
}
