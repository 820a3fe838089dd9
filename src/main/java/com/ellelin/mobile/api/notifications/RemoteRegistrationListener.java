package com.ellelin.mobile.api.notifications;

/**
 * Answer of a push service registration: the token, or the error and its reason.
 */
public interface RemoteRegistrationListener {
    void onSuccess(String token);

    void onFail(NotificationsError errorCode, String reason);
}
