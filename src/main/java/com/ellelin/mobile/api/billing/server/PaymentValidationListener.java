/*
 * Three outcomes for one purchase, each carrying its PurchaseInfo: validated with an item id,
 * still pending, or failed with a message and a BillingErrorCode.
 */
package com.ellelin.mobile.api.billing.server;

import com.ellelin.mobile.api.billing.BillingErrorCode;
import com.ellelin.mobile.api.billing.PurchaseInfo;

/**
 * Outcome of the server's validation of a purchase.
 */
public interface PaymentValidationListener {
    void onSuccess(PurchaseInfo purchaseInfo, String itemId);

    void onPending(PurchaseInfo purchaseInfo);

    void onFailure(PurchaseInfo purchaseInfo, String message, BillingErrorCode code);
}
