/*
 * Callback that is handed a single BillingStringResult when the token request ends.
 */
package com.ellelin.mobile.api.billing.externalbilling;

import com.ellelin.mobile.api.billing.common.BillingStringResult;

public interface ExternalTransactionTokenCallback {
    void onFinished(BillingStringResult result);
}
