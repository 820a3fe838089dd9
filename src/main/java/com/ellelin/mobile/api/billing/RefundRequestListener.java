/*
 * Callback for a BillingResult; onSuccess is a shortcut that hands a success result to onFinished.
 */
package com.ellelin.mobile.api.billing;

import com.ellelin.mobile.api.billing.common.BillingResult;

public interface RefundRequestListener {
    void onFinished(BillingResult result);

    default void onSuccess() {
        onFinished(BillingResult.successResult());
    }
}
