/*
 * Builds the billing operations; each is a new object that runs through execute with an
 * OperationListener. The factory holds the billing API, the billing protocol and the
 * pending-purchases handler and injects them, so callers supply only per-call data such as
 * listeners, SKUs and the network API. Every operation built here gets the same BillingProtocol.
 * Only the purchase and subscription-update operations also receive the billing API and the
 * pending-purchases handler.
 */
package com.ellelin.mobile.api.billing.internal.operation;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.ellelin.mobile.api.NetworkApi;
import com.ellelin.mobile.api.billing.ActiveSubscriptionsListener;
import com.ellelin.mobile.api.billing.BillingApi;
import com.ellelin.mobile.api.billing.BillingProtocol;
import com.ellelin.mobile.api.billing.NotValidatedPurchasesListener;
import com.ellelin.mobile.api.billing.PaymentListener;
import com.ellelin.mobile.api.billing.ProductsDetailsListener;
import com.ellelin.mobile.api.billing.PurchasesRestoreListener;
import com.ellelin.mobile.api.billing.SubscriptionProrationMode;
import com.ellelin.mobile.api.billing.internal.InnerPendingPurchasesStatusHandler;
import com.ellelin.mobile.api.billing.server.BillingEventsProtocol;
import com.ellelin.mobile.api.billing.server.BillingOperationHandler;
import com.ellelin.mobile.api.billing.server.PaymentValidationListener;

import java.util.List;

public final class BillingOperationsFactory {
    /**
     * Passed only to PurchaseOperation and UpdateSubscriptionOperation, together with the
     * pending-purchases handler.
     */
    private final BillingApi billingApi;
    private final BillingProtocol billingProtocol;
    private final InnerPendingPurchasesStatusHandler innerPendingPurchasesStatusHandler;

    /**
     * All three dependencies are kept for the factory's lifetime and reused by each create call
     * that needs them.
     */
    public BillingOperationsFactory(@NonNull BillingApi billingApi,
                                    @NonNull BillingProtocol billingProtocol,
                                    @NonNull InnerPendingPurchasesStatusHandler innerPendingPurchasesStatusHandler) {
        this.billingApi = billingApi;
        this.billingProtocol = billingProtocol;
        this.innerPendingPurchasesStatusHandler = innerPendingPurchasesStatusHandler;
    }

    @NonNull
    public BillingOperation createActiveSubscriptionsOperation(@NonNull NetworkApi networkApi,
                                                               @NonNull ActiveSubscriptionsListener listener,
                                                               @NonNull List<String> subscriptions,
                                                               long timestamp) {
        // The arguments reach the constructor in a different order from this method's parameters:
        // timestamp first, then protocol, network API, SKU list and listener.
        return new ActiveSubscriptionsOperation(timestamp, billingProtocol, networkApi, subscriptions, listener);
    }

    @NonNull
    public BillingOperation createCompletePaymentOperation(@NonNull String itemId,
                                                           @NonNull NetworkApi networkApi,
                                                           @NonNull BillingOperationHandler operationHandler) {
        // The itemId given here becomes the operation's product SKU, which is the value sent to
        // the protocol's completePayment.
        return new CompletePaymentOperation(billingProtocol, networkApi, itemId, operationHandler);
    }

    @NonNull
    public BillingOperation createNotValidatedPurchasesOperation(@NonNull NetworkApi networkApi,
                                                                 @NonNull NotValidatedPurchasesListener listener) {
        // Needs no per-call data besides the network API and the listener, because the protocol
        // request takes only a listener.
        return new NotValidatedPurchasesOperation(networkApi, listener, billingProtocol);
    }

    @NonNull
    public BillingOperation createProductsDetailsOperation(@NonNull ProductsDetailsListener detailsListener,
                                                           @NonNull List<String> skus,
                                                           @NonNull NetworkApi networkApi) {
        // The SKU list is stored as given and is turned into an array only when the operation
        // executes.
        return new ProductsDetailsOperation(detailsListener, skus, billingProtocol, networkApi);
    }

    @NonNull
    public BillingOperation createPurchaseOperation(@NonNull PaymentListener paymentListener,
                                                    @NonNull PaymentValidationListener paymentValidationListener,
                                                    @NonNull BillingEventsProtocol eventManager,
                                                    @NonNull String sku,
                                                    @Nullable String extra,
                                                    @NonNull NetworkApi networkApi) {
        // extra may be null and is passed through unchanged; PurchaseOperation hands it to the
        // protocol's makePayment.
        return new PurchaseOperation(paymentListener,
                paymentValidationListener,
                eventManager,
                sku,
                extra,
                billingProtocol,
                networkApi,
                billingApi,
                innerPendingPurchasesStatusHandler);
    }

    @NonNull
    public BillingOperation createRestoreOperation(@NonNull PurchasesRestoreListener restoreListener,
                                                   @NonNull NetworkApi networkApi) {
        return new PurchasesRestoreOperation(restoreListener, billingProtocol, networkApi);
    }

    @NonNull
    public BillingOperation createUpdateSubscriptionOperation(@NonNull PaymentListener paymentListener,
                                                              @NonNull PaymentValidationListener paymentValidationListener,
                                                              @NonNull BillingEventsProtocol eventManager,
                                                              @NonNull String sku,
                                                              @Nullable String extra,
                                                              @NonNull SubscriptionProrationMode prorationMode,
                                                              @NonNull String oldPurchaseKey,
                                                              @NonNull NetworkApi networkApi) {
        // Takes the same inputs as a purchase, plus the proration mode and the key of the purchase
        // being replaced. extra may again be null.
        return new UpdateSubscriptionOperation(paymentListener,
                paymentValidationListener,
                eventManager,
                sku,
                extra,
                prorationMode,
                oldPurchaseKey,
                billingProtocol,
                networkApi,
                billingApi,
                innerPendingPurchasesStatusHandler);
    }
}
