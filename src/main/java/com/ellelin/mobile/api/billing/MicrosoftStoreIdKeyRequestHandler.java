/*
 * Callback that is handed a single BillingStringResult when the request is done.
 */
package com.ellelin.mobile.api.billing;

import com.ellelin.mobile.api.billing.common.BillingStringResult;

public interface MicrosoftStoreIdKeyRequestHandler {
    void onFinished(BillingStringResult result);
}
