package com.ellelin.mobile.api.billing;

import com.ellelin.mobile.api.billing.common.BillingPaymentResult;
import com.ellelin.mobile.api.billing.server.PaymentValidationListener;

import java.util.List;

/**
 * The client's side of pending purchases: where their payment and validation results go, and the
 * list of completed and still pending purchases.
 */
public interface ClientPendingPurchasesStatusListener {
    /**
     * Used while no client listener is set: every result is dropped.
     */
    ClientPendingPurchasesStatusListener DEFAULT = new ClientPendingPurchasesStatusListener() {
        private final PaymentListener paymentListener = new PaymentListener() {
            @Override
            public void onPaymentUpdated(BillingPaymentResult result) {
            }
        };

        private final PaymentValidationListener paymentValidationListener = new PaymentValidationListener() {
            @Override
            public void onSuccess(PurchaseInfo purchaseInfo, String itemId) {
            }

            @Override
            public void onPending(PurchaseInfo purchaseInfo) {
            }

            @Override
            public void onFailure(PurchaseInfo purchaseInfo, String message, BillingErrorCode code) {
            }
        };

        @Override
        public PaymentListener getPaymentListener() {
            return paymentListener;
        }

        @Override
        public PaymentValidationListener getPaymentValidationListener() {
            return paymentValidationListener;
        }

        @Override
        public void onStatusUpdated(List<PurchaseInfo> purchases) {
        }
    };

    PaymentListener getPaymentListener();

    PaymentValidationListener getPaymentValidationListener();

    void onStatusUpdated(List<PurchaseInfo> purchases);
}
