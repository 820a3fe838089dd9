/*
 * Callback that is handed a single BillingStringResult when the launch finishes.
 */
package com.ellelin.mobile.api.billing.externalbilling;

import com.ellelin.mobile.api.billing.common.BillingStringResult;

public interface LaunchExternalLinkCallback {
    void onFinished(BillingStringResult result);
}
