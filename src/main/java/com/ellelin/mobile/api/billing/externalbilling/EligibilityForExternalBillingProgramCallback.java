/*
 * Callback that is handed a single BillingResult once the check is done.
 */
package com.ellelin.mobile.api.billing.externalbilling;

import com.ellelin.mobile.api.billing.common.BillingResult;

public interface EligibilityForExternalBillingProgramCallback {
    void onFinished(BillingResult result);
}
