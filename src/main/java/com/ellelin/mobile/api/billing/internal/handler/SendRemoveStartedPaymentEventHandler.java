/*
 * Handles the server's answer to removing a started-payment event for a product. On success it
 * reports the REMOVE to the started-event listener and starts the payment over through
 * BillingApi.makePayment, with the same product, item id, extra data and listeners. On failure it
 * reports the REMOVE failure and closes the flow.
 */
package com.ellelin.mobile.api.billing.internal.handler;

import com.ellelin.mobile.api.billing.BillingApi;
import com.ellelin.mobile.api.billing.BillingErrorCode;
import com.ellelin.mobile.api.billing.PaymentListener;
import com.ellelin.mobile.api.billing.ProductDetails;
import com.ellelin.mobile.api.billing.server.BillingOperationHandler;
import com.ellelin.mobile.api.billing.server.PaymentValidationListener;
import com.ellelin.mobile.api.billing.server.StartedEventListener;
import com.ellelin.mobile.api.billing.server.StartedEventOperation;

public final class SendRemoveStartedPaymentEventHandler implements BillingOperationHandler {
    private final ProductDetails productDetails;
    private final String itemId;
    private final String extra;
    private final PaymentListener paymentListener;
    private final StartedEventListener startedEventListener;
    private final PaymentValidationListener paymentValidationListener;
    private final BillingApi billingApi;

    public SendRemoveStartedPaymentEventHandler(ProductDetails productDetails,
                                                String itemId,
                                                String extra,
                                                PaymentListener paymentListener,
                                                StartedEventListener startedEventListener,
                                                PaymentValidationListener paymentValidationListener,
                                                BillingApi billingApi) {
        this.productDetails = productDetails;
        this.itemId = itemId;
        this.extra = extra;
        this.paymentListener = paymentListener;
        this.startedEventListener = startedEventListener;
        this.paymentValidationListener = paymentValidationListener;
        this.billingApi = billingApi;
    }

    @Override
    public void onFailure(String message, BillingErrorCode errorCode) {
        startedEventListener.onFailure(StartedEventOperation.REMOVE, message, errorCode);
        // onCompleted follows the failure report, so the started-event listener sees the flow end
        // even though no payment was made.
        startedEventListener.onCompleted();
    }

    @Override
    public void onSuccess() {
        // onCompleted is not called on this path. The same started-event listener is handed to
        // makePayment, which carries the flow on.
        startedEventListener.onSuccess(StartedEventOperation.REMOVE);
        billingApi.makePayment(
                productDetails,
                itemId,
                extra,
                paymentListener,
                startedEventListener,
                paymentValidationListener
        );
    }
}
