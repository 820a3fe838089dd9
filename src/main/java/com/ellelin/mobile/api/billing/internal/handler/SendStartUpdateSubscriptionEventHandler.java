/*
 * Handles the server's answer to recording a started payment before a subscription moves from
 * oldProductSku to a new product. On success it reports the ADD and closes the started-event flow.
 * BillingOperationsFactory then builds an update-subscription operation carrying both SKUs and the
 * proration mode, which BillingApi.performOperation runs. On failure it reports the ADD failure
 * and hands over to BuyOperationNotValidatedPurchasesListener, the same recovery that
 * SendStartPaymentEventHandler uses.
 */
package com.ellelin.mobile.api.billing.internal.handler;

import com.ellelin.mobile.api.NetworkApi;
import com.ellelin.mobile.api.billing.BillingApi;
import com.ellelin.mobile.api.billing.BillingErrorCode;
import com.ellelin.mobile.api.billing.PaymentListener;
import com.ellelin.mobile.api.billing.ProductDetails;
import com.ellelin.mobile.api.billing.SubscriptionProrationMode;
import com.ellelin.mobile.api.billing.internal.operation.BillingOperation;
import com.ellelin.mobile.api.billing.internal.operation.BillingOperationsFactory;
import com.ellelin.mobile.api.billing.server.BillingEventsProtocol;
import com.ellelin.mobile.api.billing.server.BillingOperationHandler;
import com.ellelin.mobile.api.billing.server.PaymentValidationListener;
import com.ellelin.mobile.api.billing.server.StartedEventListener;
import com.ellelin.mobile.api.billing.server.StartedEventOperation;

public final class SendStartUpdateSubscriptionEventHandler implements BillingOperationHandler {
    private final BillingApi billingApi;
    private final NetworkApi networkApi;
    private final ProductDetails productDetails;
    /**
     * Only the success path uses the old SKU and the proration mode; the failure path receives
     * neither of them.
     */
    private final String oldProductSku;
    private final SubscriptionProrationMode prorationMode;
    /**
     * Passed only to the failure recovery, which needs it if the payment has to be restarted.
     */
    private final String itemId;
    private final String extra;
    private final StartedEventListener startedEventListener;
    private final PaymentListener paymentListener;
    private final PaymentValidationListener paymentValidationListener;
    private final BillingOperationsFactory operationsFactory;
    private final BillingEventsProtocol eventManager;

    public SendStartUpdateSubscriptionEventHandler(BillingApi billingApi,
                                                   NetworkApi networkApi,
                                                   ProductDetails productDetails,
                                                   String itemId,
                                                   String oldProductSku,
                                                   SubscriptionProrationMode prorationMode,
                                                   String extra,
                                                   PaymentListener paymentListener,
                                                   StartedEventListener startedEventListener,
                                                   PaymentValidationListener paymentValidationListener,
                                                   BillingOperationsFactory operationsFactory,
                                                   BillingEventsProtocol eventManager) {
        this.billingApi = billingApi;
        this.networkApi = networkApi;
        this.productDetails = productDetails;
        this.oldProductSku = oldProductSku;
        this.prorationMode = prorationMode;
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
        // Recovery matches the not-validated purchases against the new product's SKU. If none
        // matches, the flow removes the started event and restarts through BillingApi.makePayment
        // for the new product.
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
        // Closed before the operation runs, as in SendStartPaymentEventHandler;
        // startedEventListener is not given to the update operation.
        startedEventListener.onCompleted();

        BillingOperation changingSubscriptionOperation = operationsFactory.createUpdateSubscriptionOperation(
                paymentListener,
                paymentValidationListener,
                eventManager,
                productDetails.getSku(),
                oldProductSku,
                prorationMode,
                extra,
                networkApi
        );
        billingApi.performOperation(changingSubscriptionOperation);
    }
}
