/*
 * Receives the store's billing country, or its error, as one BillingStringResult.
 */
package com.ellelin.mobile.api.billing;

import com.ellelin.mobile.api.billing.common.BillingStringResult;

public interface BillingLocationCallback {
    void onFinished(BillingStringResult result);
}
