package com.ellelin.mobile.api;

/**
 * Outcome of one Facebook login, called on the rendering thread.
 */
public interface LoginListener {
    void onSuccess();

    void onFail();
}
