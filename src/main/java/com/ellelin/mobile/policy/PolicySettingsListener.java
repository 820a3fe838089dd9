/*
 * Receives the two final switch states on close, and a data-removal request.
 */
package com.ellelin.mobile.policy;

public interface PolicySettingsListener {
    void onClose(boolean appsflyer, boolean fyber);

    void onRemoveDataRequest();
}
