/*
 * Receives success or failure of a started-event operation, plus a separate completion callback.
 */
package com.ellelin.mobile.api.billing.server;

import com.ellelin.mobile.api.billing.BillingErrorCode;

public interface StartedEventListener {
    void onSuccess(StartedEventOperation operation);
    void onFailure(StartedEventOperation operation, String message, BillingErrorCode errorCode);
    void onCompleted();
}
