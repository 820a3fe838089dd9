package com.ellelin.mobile.api;

/**
 * Answer to a request for permission to show local notifications.
 */
public interface LocalRegistrationListener {
    void onSuccess();

    void onFail();
}
