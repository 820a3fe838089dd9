/*
 * Callback that is handed a single BillingResult when the operation finishes.
 */
package com.ellelin.mobile.api.billing;

import com.ellelin.mobile.api.billing.common.BillingResult;

public interface InnerInitializationListener {
    void onFinished(BillingResult result);
}
