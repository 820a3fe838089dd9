package com.ellelin.mobile.api.social;

/**
 * Outcome of one Play Games sign-in; each listener gets exactly one of the two.
 */
public interface SignInListener {
    void onSuccess();

    void onFail();
}
