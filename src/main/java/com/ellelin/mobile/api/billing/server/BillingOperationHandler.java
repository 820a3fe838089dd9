/*
 * Reports how an operation ended: onSuccess with no data, or onFailure with a message and a
 * BillingErrorCode.
 */
package com.ellelin.mobile.api.billing.server;

import com.ellelin.mobile.api.billing.BillingErrorCode;

public interface BillingOperationHandler {
    void onSuccess();

    void onFailure(String message, BillingErrorCode code);
}
