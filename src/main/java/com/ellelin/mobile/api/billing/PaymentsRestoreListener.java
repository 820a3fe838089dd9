/*
 * Callback that is handed a single BillingPaymentsRestoreResult when a restore finishes.
 */
package com.ellelin.mobile.api.billing;

import com.ellelin.mobile.api.billing.common.BillingPaymentsRestoreResult;

public interface PaymentsRestoreListener {
    void onFinished(BillingPaymentsRestoreResult result);
}
