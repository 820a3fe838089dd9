package com.ellelin.mobile.api.billing;

import com.ellelin.mobile.api.billing.common.BillingError;
import com.ellelin.mobile.api.billing.common.BillingPaymentResult;

/**
 * Payment progress. The engine's bridge takes one result (onPaymentUpdated), the Java front end
 * takes onSuccess/onFailure; each side implements its own form and the other form is passed on to
 * it.
 */
public interface PaymentListener {
    default void onPaymentUpdated(BillingPaymentResult result) {
        if (result.isSuccessful()) {
            onSuccess(result.getOperation(), result.getPurchaseInfo());
        } else {
            onFailure(result.getOperation(), result.getPurchaseInfo(), result.getError().getMessage(),
                    result.getError().getCode());
        }
    }

    default void onSuccess(PaymentOperation operation, PurchaseInfo purchaseInfo) {
        onPaymentUpdated(new BillingPaymentResult(operation, purchaseInfo, null, null));
    }

    default void onFailure(PaymentOperation operation, PurchaseInfo purchaseInfo, String message, BillingErrorCode code) {
        onPaymentUpdated(new BillingPaymentResult(operation, purchaseInfo, null, new BillingError(message, code)));
    }
}
