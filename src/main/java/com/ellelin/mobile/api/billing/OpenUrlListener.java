/*
 * Callback that is handed a single BillingResult when opening finishes.
 */
package com.ellelin.mobile.api.billing;

import com.ellelin.mobile.api.billing.common.BillingResult;

public interface OpenUrlListener {
    void onFinished(BillingResult result);
}
