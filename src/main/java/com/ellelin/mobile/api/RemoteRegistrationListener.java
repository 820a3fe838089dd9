package com.ellelin.mobile.api;

/**
 * Answer to a push registration: the push token, or why there is none.
 */
public interface RemoteRegistrationListener {
    void onSuccess(String id);

    void onFail(String errorMessage);
}
