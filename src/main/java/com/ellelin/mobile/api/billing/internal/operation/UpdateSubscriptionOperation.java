/*
 * Switches a subscription from one SKU to another through the billing protocol. execute wraps the
 * caller's listeners in a PurchaseOperationPaymentListener keyed to the new SKU, so the store's
 * result is validated, completed or cleaned up after cancellation the same way as an ordinary
 * purchase. That wrapped listener, not this class, calls the OperationListener's onFinished.
 */
package com.ellelin.mobile.api.billing.internal.operation;

import com.ellelin.mobile.api.NetworkApi;
import com.ellelin.mobile.api.billing.BillingApi;
import com.ellelin.mobile.api.billing.BillingProtocol;
import com.ellelin.mobile.api.billing.OperationListener;
import com.ellelin.mobile.api.billing.PaymentListener;
import com.ellelin.mobile.api.billing.SubscriptionProrationMode;
import com.ellelin.mobile.api.billing.internal.InnerPendingPurchasesStatusHandler;
import com.ellelin.mobile.api.billing.server.BillingEventsProtocol;
import com.ellelin.mobile.api.billing.server.PaymentValidationListener;

public final class UpdateSubscriptionOperation implements BillingOperation {
    private final PaymentListener paymentListener;
    private final PaymentValidationListener paymentValidationListener;
    private final BillingEventsProtocol eventManager;
    /**
     * New SKU (inAppId), the only SKU the wrapped listener will validate.
     */
    private final String productSku;
    /**
     * Current SKU being replaced; it goes only to the protocol.
     */
    private final String oldProductSku;
    private final SubscriptionProrationMode prorationMode;
    /**
     * Passed to updateSubscription unchanged; this class never reads it.
     */
    private final String extra;
    private final BillingProtocol protocol;
    private final NetworkApi networkApi;
    private final BillingApi api;
    private final InnerPendingPurchasesStatusHandler innerPendingPurchasesStatusHandler;

    public UpdateSubscriptionOperation(final PaymentListener paymentListener,
                                       final PaymentValidationListener paymentValidationListener,
                                       final BillingEventsProtocol eventManager,
                                       final String inAppId,
                                       final String oldInAppId,
                                       final SubscriptionProrationMode prorationMode,
                                       final String extra,
                                       final BillingProtocol protocol,
                                       final NetworkApi networkApi,
                                       final BillingApi billingApi,
                                       final InnerPendingPurchasesStatusHandler innerPendingPurchasesStatusHandler) {
        this.paymentListener = paymentListener;
        this.paymentValidationListener = paymentValidationListener;
        this.eventManager = eventManager;
        this.productSku = inAppId;
        this.oldProductSku = oldInAppId;
        this.prorationMode = prorationMode;
        this.extra = extra;
        this.protocol = protocol;
        this.networkApi = networkApi;
        this.api = billingApi;
        this.innerPendingPurchasesStatusHandler = innerPendingPurchasesStatusHandler;
    }

    @Override
    public void execute(OperationListener listener) {
        // No network check happens here; the wrapped listener checks only before validating a
        // successful result.
        PurchaseOperationPaymentListener operationPaymentListener = new PurchaseOperationPaymentListener(networkApi, api, eventManager,
                productSku, listener, paymentListener, paymentValidationListener, innerPendingPurchasesStatusHandler);
        // The protocol receives both SKUs while the listener knows only the new one, so a success
        // for any other SKU is reported as BILLING_OPERATION_FAILED.
        protocol.updateSubscription(oldProductSku, productSku, prorationMode, extra, operationPaymentListener);
    }
}
