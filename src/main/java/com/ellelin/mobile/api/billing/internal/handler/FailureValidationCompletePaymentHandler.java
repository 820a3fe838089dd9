/*
 * Passes the result of a completion request for one purchase to the payment listener, tagged as a
 * COMPLETE operation.
 */
package com.ellelin.mobile.api.billing.internal.handler;

import com.ellelin.mobile.api.billing.BillingErrorCode;
import com.ellelin.mobile.api.billing.PaymentListener;
import com.ellelin.mobile.api.billing.PaymentOperation;
import com.ellelin.mobile.api.billing.PurchaseInfo;
import com.ellelin.mobile.api.billing.server.BillingOperationHandler;

public final class FailureValidationCompletePaymentHandler implements BillingOperationHandler {
    private final PurchaseInfo purchaseForProduct;
    private final PaymentListener paymentListener;

    public FailureValidationCompletePaymentHandler(PurchaseInfo purchaseForProduct,
                                                   PaymentListener paymentListener) {
        this.purchaseForProduct = purchaseForProduct;
        this.paymentListener = paymentListener;
    }

    @Override
    public void onFailure(String message, BillingErrorCode errorCode) {
        // The stored purchase is attached to both outcomes, so the listener can tell which
        // completion failed or succeeded. The server's message and code are passed on unchanged.
        paymentListener.onFailure(PaymentOperation.COMPLETE, purchaseForProduct, message, errorCode);
    }

    @Override
    public void onSuccess() {
        paymentListener.onSuccess(PaymentOperation.COMPLETE, purchaseForProduct);
    }
}
