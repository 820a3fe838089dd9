/*
 * Receives either the restored receipt in base64 with its product ids, or a message with a
 * BillingErrorCode.
 */
package com.ellelin.mobile.api.billing;

public interface PurchasesRestoreListener {
    void onSuccess(String base64Receipt, String[] productIds);

    void onFailure(String message, BillingErrorCode code);
}
