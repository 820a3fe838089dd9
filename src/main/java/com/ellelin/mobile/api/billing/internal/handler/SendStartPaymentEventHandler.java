/*
 * Handles the server's answer to recording a started payment before a purchase. On success it
 * reports the ADD and closes the started-event flow. It then builds a purchase operation through
 * BillingOperationsFactory, which BillingApi.performOperation runs. On failure it reports the ADD
 * failure and asks BillingApi for the not-validated purchases, so
 * BuyOperationNotValidatedPurchasesListener can validate an existing purchase or restart the
 * payment.
 */
package com.ellelin.mobile.api.billing.internal.handler;

import com.ellelin.mobile.api.NetworkApi;
import com.ellelin.mobile.api.billing.BillingApi;
import com.ellelin.mobile.api.billing.BillingErrorCode;
import com.ellelin.mobile.api.billing.PaymentListener;
import com.ellelin.mobile.api.billing.ProductDetails;
import com.ellelin.mobile.api.billing.internal.operation.BillingOperation;
import com.ellelin.mobile.api.billing.internal.operation.BillingOperationsFactory;
import com.ellelin.mobile.api.billing.server.BillingEventsProtocol;
import com.ellelin.mobile.api.billing.server.BillingOperationHandler;
import com.ellelin.mobile.api.billing.server.PaymentValidationListener;
import com.ellelin.mobile.api.billing.server.StartedEventListener;
import com.ellelin.mobile.api.billing.server.StartedEventOperation;

public final class SendStartPaymentEventHandler implements BillingOperationHandler {
    private final BillingApi billingApi;
    private final NetworkApi networkApi;
    private final ProductDetails productDetails;
    /**
     * Reaches only the failure path; the purchase operation is built from the product SKU and the
     * extra data.
     */
    private final String itemId;
    private final String extra;
    private final StartedEventListener startedEventListener;
    private final PaymentListener paymentListener;
    private final PaymentValidationListener paymentValidationListener;
    private final BillingOperationsFactory operationsFactory;
    private final BillingEventsProtocol eventManager;

    public SendStartPaymentEventHandler(BillingApi billingApi,
                                        NetworkApi networkApi,
                                        ProductDetails productDetails,
                                        String itemId,
                                        String extra,
                                        PaymentListener paymentListener,
                                        StartedEventListener startedEventListener,
                                        PaymentValidationListener paymentValidationListener,
                                        BillingOperationsFactory operationsFactory,
                                        BillingEventsProtocol eventManager) {
        this.billingApi = billingApi;
        this.networkApi = networkApi;
        this.productDetails = productDetails;
        this.itemId = itemId;
        this.extra = extra;
        this.startedEventListener = startedEventListener;
        this.paymentListener = paymentListener;
        this.paymentValidationListener = paymentValidationListener;
        this.operationsFactory = operationsFactory;
        this.eventManager = eventManager;
    }

    @Override
    public void onFailure(String message, BillingErrorCode errorCode) {
        startedEventListener.onFailure(StartedEventOperation.ADD, message, errorCode);
        // Instead of failing the purchase outright, recovery checks whether the store already
        // holds an unvalidated purchase for this product.
        billingApi.requestNotValidatedPurchases(
                new BuyOperationNotValidatedPurchasesListener(
                    productDetails,
                    itemId,
                    extra,
                    paymentListener,
                    startedEventListener,
                    paymentValidationListener,
                    eventManager,
                    billingApi
                )
        );
    }

    @Override
    public void onSuccess() {
        startedEventListener.onSuccess(StartedEventOperation.ADD);
        // The started-event flow is closed before the purchase runs, and startedEventListener is
        // not passed to the purchase operation.
        startedEventListener.onCompleted();

        BillingOperation purchaseOperation = operationsFactory.createPurchaseOperation(
                paymentListener,
                paymentValidationListener,
                eventManager,
                productDetails.getSku(),
                extra,
                networkApi
        );
        billingApi.performOperation(purchaseOperation);
    }
}
