/*
 * Wraps each billing request (purchase, subscription change, restore, product details, active
 * subscriptions, not-validated purchases, payment completion) in a BillingOperation. The static
 * factories pick a private Operation implementation and store it, and perform runs that
 * implementation with an OperationListener. Restore, details, subscriptions, not-validated and
 * completion operations first check network availability and report NO_INTERNET_CONNECTION at once
 * when it is missing. Purchase and subscription update skip that check and share
 * PurchaseOperationPaymentListener, which chains server validation and payment completion after
 * the store result. In every shown path the caller's own listener is notified before
 * operationListener.onFinished is called.
 */
package com.ellelin.mobile.api.billing;

import com.ellelin.mobile.api.NetworkApi;
import com.ellelin.mobile.api.billing.server.BillingEventHandler;
import com.ellelin.mobile.api.billing.server.BillingEventsProtocol;
import com.ellelin.mobile.api.billing.server.BillingOperationHandler;
import com.ellelin.mobile.api.billing.server.PaymentValidationListener;
import com.ellelin.mobile.app.Log;

import java.util.List;
import java.util.Map;

/**
 * Each static factory creates an instance and sets innerOperation before returning it. perform
 * dereferences that field without a check, so it relies on that setup.
 */
class BillingOperation {

    /**
     * The one concrete request this wrapper runs. Only a factory assigns it, and nothing in this
     * class changes it afterwards.
     */
    private Operation innerOperation;

    /**
     * offerToken reaches PurchaseOperation as its extra argument and is passed unchanged to
     * makePayment. inApp becomes the sku that the purchase result is later compared against before
     * validation.
     */
    static BillingOperation purchaseOperation(BillingApi api,
                                              NetworkApi networkApi,
                                              final PaymentListener listener,
                                              final PaymentValidationListener validationListener,
                                              final String inApp,
                                              final String offerToken,
                                              final BillingEventsProtocol eventsManager) {
        BillingOperation result = new BillingOperation();
        // The wrapper adds no behaviour of its own, so the chosen inner type decides how the
        // result is reported.
        result.innerOperation = new PurchaseOperation(api, networkApi, listener, validationListener, inApp, offerToken, eventsManager);
        return result;
    }

    /**
     * newInApp becomes the sku that the payment result must match for validation to run. oldInApp
     * and prorationMode are used only in the updateSubscription call.
     */
    static BillingOperation updateSubscriptionOperation(BillingApi api,
                                                        NetworkApi networkApi,
                                                        final PaymentListener listener,
                                                        final PaymentValidationListener validationListener,
                                                        final String newInApp,
                                                        final String oldInApp,
                                                        final SubscriptionProrationMode prorationMode,
                                                        final String offerToken,
                                                        final BillingEventsProtocol eventsManager) {
        BillingOperation result = new BillingOperation();
        result.innerOperation = new UpdateSubscriptionOperation(api, networkApi, listener, validationListener, newInApp, oldInApp, prorationMode, offerToken,
                                                                eventsManager);
        return result;
    }

    /**
     * Restore takes no sku list; its result arrives through the listener as a message and a String
     * array.
     */
    static BillingOperation restoreOperation(BillingApi api, NetworkApi networkApi, final PurchasesRestoreListener listener) {
        BillingOperation result = new BillingOperation();
        result.innerOperation = new PurchasesRestoreOperation(api, networkApi, listener);
        return result;
    }

    /**
     * The parameter order differs from the inner constructor: inApps is passed before the listener
     * there, so keep the two in step when editing.
     */
    static BillingOperation productsDetailsOperation(BillingApi api,
                                                     NetworkApi networkApi,
                                                     final ProductsDetailsListener listener,
                                                     List<String> inApps) {
        BillingOperation result = new BillingOperation();
        result.innerOperation = new ProductsDetailsOperation(api, networkApi, inApps, listener);
        return result;
    }

    /**
     * validTime is stored as the inner operation's timestamp and becomes the first argument of
     * getActiveSubscriptions.
     */
    static BillingOperation activeSubscriptionsOperation(BillingApi api,
                                                         NetworkApi networkApi,
                                                         final ActiveSubscriptionsListener listener,
                                                         List<String> inApps,
                                                         long validTime) {
        BillingOperation result = new BillingOperation();
        result.innerOperation = new ActiveSubscriptionsOperation(api, networkApi, inApps, listener, validTime);
        return result;
    }

    static BillingOperation notValidatedPurchasesOperation(BillingApi api,
                                                           NetworkApi networkApi,
                                                           final NotValidatedPurchasesListener listener) {
        BillingOperation result = new BillingOperation();
        result.innerOperation = new NotValidatedPurchasesOperation(api, networkApi, listener);
        return result;
    }

    /**
     * Unlike the other factories, inApp comes first here, and the outcome goes to a
     * BillingOperationHandler rather than a payment-style listener.
     */
    static BillingOperation completePaymentOperation(String inApp, BillingApi api,
                                                     NetworkApi networkApi,
                                                     final BillingOperationHandler billingOperationHandler) {
        BillingOperation result = new BillingOperation();
        result.innerOperation = new CompletePaymentOperation(inApp, api, networkApi, billingOperationHandler);
        return result;
    }

    /**
     * Delegates straight to the inner operation. Whether the listener hears back during this call
     * or later depends on the operation. The no-network branches call onFinished before perform
     * returns.
     */
    void perform(final OperationListener operationListener) {
        innerOperation.execute(operationListener);
    }

    @Override
    public String toString() {
        // Appends the inner operation's own toString, so a log line shows which concrete request a
        // wrapper holds.
        return super.toString() + ". inner operation: " + innerOperation.toString();
    }

    /**
     * Starts a store purchase for one sku. All result handling lives in
     * PurchaseOperationPaymentListener.
     */
    private static class PurchaseOperation implements Operation {

        private final BillingApi api;
        private final NetworkApi networkApi;
        private final PaymentValidationListener paymentValidationListener;
        private final PaymentListener paymentListener;
        private final BillingEventsProtocol eventManager;
        private final String productSku;
        private final String extra;

        PurchaseOperation(BillingApi api,
                          NetworkApi networkApi, final PaymentListener listener,
                          final PaymentValidationListener paymentValidationListener,
                          final String inApp,
                          final String extra,
                          final BillingEventsProtocol eventsManager) {
            this.api = api;
            this.networkApi = networkApi;
            this.paymentValidationListener = paymentValidationListener;
            this.paymentListener = listener;
            this.eventManager = eventsManager;
            this.productSku = inApp;
            this.extra = extra;
        }

        @Override
        public void execute(final OperationListener operationListener) {
            // No network check happens here; the listener built for this call handles outcomes and
            // calls onFinished on both success and failure.
            api.makePayment(productSku, extra, new PurchaseOperationPaymentListener(networkApi, api, eventManager, productSku, operationListener,
                                                                                    paymentListener,
                                                                                    paymentValidationListener));
        }
    }

    /**
     * Same flow as PurchaseOperation, but it goes through updateSubscription. The new sku, not the
     * old one, is what the result must match for validation.
     */
    private static class UpdateSubscriptionOperation implements Operation {

        private final BillingApi api;
        private final NetworkApi networkApi;
        private final PaymentValidationListener paymentValidationListener;
        private final PaymentListener paymentListener;
        private final BillingEventsProtocol eventManager;
        private final String productSku;
        private final String oldProductSku;
        private final SubscriptionProrationMode prorationMode;
        private final String extra;

        UpdateSubscriptionOperation(BillingApi api,
                                    NetworkApi networkApi, final PaymentListener listener,
                                    final PaymentValidationListener paymentValidationListener,
                                    final String inApp,
                                    final String oldInApp,
                                    final SubscriptionProrationMode prorationMode,
                                    final String extra,
                                    final BillingEventsProtocol eventsManager) {
            this.api = api;
            this.networkApi = networkApi;
            this.paymentValidationListener = paymentValidationListener;
            this.paymentListener = listener;
            this.eventManager = eventsManager;
            this.productSku = inApp;
            this.oldProductSku = oldInApp;
            this.prorationMode = prorationMode;
            this.extra = extra;
        }

        @Override
        public void execute(final OperationListener operationListener) {
            // Passes productSku (the new sku) to the shared listener, so validation and completion
            // target the new subscription.
            api.updateSubscription(productSku, oldProductSku, prorationMode, extra,
                                   new PurchaseOperationPaymentListener(networkApi, api, eventManager, productSku, operationListener, paymentListener,
                                                                        paymentValidationListener));
        }
    }

    /**
     * Adapts the raw payment callback. It forwards the store result to the caller, records pending
     * purchases, validates a purchase whose sku matches the request, and completes it once
     * validation succeeds.
     */
    private static class PurchaseOperationPaymentListener implements PaymentListener {
        private final NetworkApi networkApi;

        private final BillingApi billingApi;

        private final BillingEventsProtocol eventManager;

        /**
         * The requested sku; a result whose sku differs is reported as a failure and is never
         * validated.
         */
        private final String productSku;

        /**
         * Told that the operation is finished once per callback, on the success or the failure
         * path.
         */
        private final OperationListener operationListener;

        private final PaymentListener paymentListener;

        private final PaymentValidationListener paymentValidationListener;

        PurchaseOperationPaymentListener(final NetworkApi networkApi, final BillingApi billingApi,
                                         final BillingEventsProtocol eventManager,
                                         final String productSku,
                                         final OperationListener operationListener,
                                         final PaymentListener paymentListener,
                                         final PaymentValidationListener validationListener) {
            this.networkApi = networkApi;
            this.billingApi = billingApi;
            this.eventManager = eventManager;
            this.productSku = productSku;
            this.operationListener = operationListener;
            this.paymentListener = paymentListener;
            this.paymentValidationListener = validationListener;
        }

        @Override
        public void onSuccess(PaymentOperation paymentOperation, final PurchaseInfo purchaseInfo) {
            Log.forClass(BillingApi.class).debug("PurchaseOperationInAppPaymentListener OnSuccess called");
            // Always reports PURCHASE to the caller, whatever paymentOperation value the store
            // passed in, so update-subscription results look like purchases too.
            paymentListener.onSuccess(PaymentOperation.PURCHASE, purchaseInfo);
            boolean purchaseValidationRequired = false;
            boolean isPending = false;
            // A pending purchase is stored through addPendingPurchase but still goes on to the sku
            // check, so a matching pending purchase is validated as well.
            if (purchaseInfo.getPending()) {
                Log.forClass(BillingApi.class).debug("PurchaseOperationInAppPaymentListener OnSuccess isPending");
                isPending = true;
                billingApi.addPendingPurchase(purchaseInfo);
            }
            if (purchaseInfo.getSku().equals(productSku)) {
                Log.forClass(BillingApi.class).debug("PurchaseOperationInAppPaymentListener OnSuccess, and purchaseInfo.getInAppId().equals(inApp) " +
                                                     "is true, validation required");
                // Set before the network check, so the offline case is reported once, as
                // NO_INTERNET_CONNECTION, and not again by the generic failure below.
                purchaseValidationRequired = true;
                if (networkApi.isNetworkAvailable()) {
                    // Validation is asynchronous. completePayment runs only from its success
                    // callback, or from its failure callback when the server reports the purchase
                    // as already completed.
                    billingApi.validatePayment(purchaseInfo, new BillingEventHandler() {
                        @Override
                        public void onSuccess(String message) {
                            // The validation listener hears about success before completion
                            // starts, so it may run while completePayment is still in flight.
                            paymentValidationListener.onSuccess(purchaseInfo, message);
                            Log.forClass(BillingApi.class).debug("validatePayment onSuccess");
                            // Completion is keyed by the purchase's own sku, which matches
                            // productSku here. Its outcome goes to the caller as a COMPLETE
                            // operation on success or failure.
                            billingApi.completePayment(purchaseInfo.getSku(), new BillingOperationHandler() {
                                @Override
                                public void onSuccess() {
                                    Log.forClass(BillingApi.class).debug("completePayment OnSuccess");
                                    paymentListener.onSuccess(PaymentOperation.COMPLETE, purchaseInfo);
                                }

                                @Override
                                public void onFailure(String message, BillingErrorCode errorCode) {
                                    Log.forClass(BillingApi.class).debug("completePayment onFailure: " + message);
                                    paymentListener.onFailure(PaymentOperation.COMPLETE, purchaseInfo, message, errorCode);
                                }
                            });
                        }

                        @Override
                        public void onPendingPurchase(String message) {
                            // A server-side pending result goes to onPending only; no completion
                            // is attempted and no COMPLETE callback follows.
                            paymentValidationListener.onPending(purchaseInfo);
                        }

                        @Override
                        public void onFailure(Boolean isAlreadyCompleted, String errorMessage) {
                            // Every validation failure reaches the validation listener as
                            // VALIDATION_ERROR, including the already-completed case handled next.
                            paymentValidationListener.onFailure(purchaseInfo, errorMessage, BillingErrorCode.VALIDATION_ERROR);
                            // When the server says the purchase was already completed, completion
                            // still runs and its result is reported as COMPLETE. Otherwise the
                            // flow stops after the VALIDATION_ERROR report.
                            if (isAlreadyCompleted) {
                                Log.forClass(BillingApi.class).debug("validatePayment onFailure");
                                billingApi.completePayment(purchaseInfo.getSku(), new BillingOperationHandler() {
                                    @Override
                                    public void onSuccess() {
                                        Log.forClass(BillingApi.class).debug("completePayment OnSuccess");
                                        paymentListener.onSuccess(PaymentOperation.COMPLETE, purchaseInfo);
                                    }

                                    @Override
                                    public void onFailure(String message, BillingErrorCode errorCode) {
                                        Log.forClass(BillingApi.class).debug("completePayment onFailure: " + message);
                                        paymentListener.onFailure(PaymentOperation.COMPLETE, purchaseInfo, message, errorCode);
                                    }
                                });
                            }
                        }
                    });
                } else {
                    // Offline with a matching sku: validation is skipped and only
                    // NO_INTERNET_CONNECTION is reported, because purchaseValidationRequired is
                    // already true.
                    Log.forClass(BillingApi.class).debug("No internet connection");
                    paymentValidationListener.onFailure(purchaseInfo, "No internet connection", BillingErrorCode.NO_INTERNET_CONNECTION);
                }
            } else {
                Log.forClass(BillingApi.class).debug(
                        "PurchaseOperationInAppPaymentListener OnSuccess but purchaseInfo.getInAppId().equals(inApp) is not true");
            }
            // For example, a pending purchase for another sku leaves isPending true and the flag
            // false, giving the pending-only message. A non-pending one for another sku gives "No
            // purchase in the purchased list". A matching sku produces neither.
            if (!purchaseValidationRequired) {
                String message;
                if (isPending) {
                    message = "Validation failed because there are only pending purchases";
                } else {
                    message = "No purchase in the purchased list";
                }
                Log.forClass(BillingApi.class).debug("PurchaseOperationPaymentListener.OnSuccess: " + message);
                // Both mismatch messages share BILLING_OPERATION_FAILED; only the text tells a
                // pending purchase apart from a missing one.
                paymentValidationListener.onFailure(purchaseInfo, message, BillingErrorCode.BILLING_OPERATION_FAILED);
            }
            // Called synchronously, before any asynchronous validation or completion callback, so
            // the driver may move on while validation is still running.
            operationListener.onFinished();
        }

        @Override
        public void onFailure(PaymentOperation paymentOperation, PurchaseInfo purchaseInfo, String error, BillingErrorCode errorCode) {
            // Unlike onSuccess, the failure keeps the operation kind and purchase info the store
            // supplied.
            paymentListener.onFailure(paymentOperation, purchaseInfo, error, errorCode);
            // Only a user cancellation asks the events manager to drop the started-payment record
            // for the requested sku. The outcome of that request is only logged and does not
            // affect the caller.
            if (errorCode == BillingErrorCode.USER_CANCELED) {
                eventManager.sendRemoveStartedPaymentEvent(productSku, new BillingOperationHandler() {
                    @Override
                    public void onSuccess() {
                        Log.forClass(BillingApi.class).debug("sendRemoveStartedPaymentEvent OnSuccess");
                    }

                    @Override
                    public void onFailure(String message, BillingErrorCode errorCode) {
                        Log.forClass(BillingApi.class).debug("sendRemoveStartedPaymentEvent onFailure: " + message);
                    }
                });
            }
            // Reached for every failure code, after the caller has been notified and, on cancel,
            // after the removal request was sent.
            operationListener.onFinished();
        }
    }

    /**
     * Restores earlier purchases. Results are passed to the caller's listener first, then the
     * operation is marked finished.
     */
    private static class PurchasesRestoreOperation implements Operation {

        private final BillingApi api;
        private final NetworkApi networkApi;
        private final PurchasesRestoreListener restoreListener;

        PurchasesRestoreOperation(final BillingApi api, final NetworkApi networkApi,
                                  final PurchasesRestoreListener restoreListener) {
            this.api = api;
            this.networkApi = networkApi;
            this.restoreListener = restoreListener;
        }

        @Override
        public void execute(final OperationListener operationListener) {
            // Offline, restorePayments is never called and the failure is reported synchronously.
            if (networkApi.isNetworkAvailable()) {
                // The anonymous listener wraps the caller's one so that onFinished follows each
                // outcome; passing restoreListener directly would never signal completion.
                api.restorePayments(new PurchasesRestoreListener() {
                    @Override
                    public void onSuccess(String message, String[] subscription) {
                        restoreListener.onSuccess(message, subscription);
                        operationListener.onFinished();
                    }

                    @Override
                    public void onFailure(String message, BillingErrorCode errorCode) {
                        restoreListener.onFailure(message, errorCode);
                        operationListener.onFinished();
                    }
                });
            } else {
                Log.forClass(BillingApi.class).debug("No internet connection");
                restoreListener.onFailure("No internet connection", BillingErrorCode.NO_INTERNET_CONNECTION);
                operationListener.onFinished();
            }
        }
    }


    /**
     * Fetches details for the stored sku list, with the same offline and forwarding pattern as
     * restore.
     */
    private static class ProductsDetailsOperation implements Operation {

        private final BillingApi api;
        private final NetworkApi networkApi;
        private final ProductsDetailsListener detailsListener;
        private final List<String> productsSkus;

        ProductsDetailsOperation(final BillingApi api,
                                 final NetworkApi networkApi,
                                 List<String> inApps,
                                 final ProductsDetailsListener detailsListener) {
            this.api = api;
            this.networkApi = networkApi;
            this.detailsListener = detailsListener;
            this.productsSkus = inApps;
        }

        @Override
        public void execute(final OperationListener operationListener) {
            if (networkApi.isNetworkAvailable()) {
                // The list is copied into an array on each execute; an empty list yields an empty
                // array and is still sent.
                api.getProductsDetails(productsSkus.toArray(new String[productsSkus.size()]), new ProductsDetailsListener() {
                    @Override
                    public void onSuccess(List<ProductDetails> detailsList) {
                        // The caller receives the details list exactly as delivered, with no
                        // filtering against the requested skus.
                        detailsListener.onSuccess(detailsList);
                        operationListener.onFinished();
                    }

                    @Override
                    public void onFailure(String message, BillingErrorCode errorCode) {
                        detailsListener.onFailure(message, errorCode);
                        operationListener.onFinished();
                    }
                });
            } else {
                Log.forClass(BillingApi.class).debug("No internet connection");
                detailsListener.onFailure("No internet connection", BillingErrorCode.NO_INTERNET_CONNECTION);
                operationListener.onFinished();
            }
        }
    }

    /**
     * Asks for the listed subscriptions that are active, relative to the stored timestamp.
     */
    private static class ActiveSubscriptionsOperation implements Operation {

        private final BillingApi api;
        private final NetworkApi networkApi;
        private final ActiveSubscriptionsListener subsListener;
        private final List<String> subscriptions;
        private final long timestamp;

        ActiveSubscriptionsOperation(final BillingApi api,
                                     final NetworkApi networkApi,
                                     List<String> inApps,
                                     final ActiveSubscriptionsListener subsListener,
                                     final long timestamp) {
            this.api = api;
            this.networkApi = networkApi;
            this.subsListener = subsListener;
            this.subscriptions = inApps;
            this.timestamp = timestamp;
        }

        @Override
        public void execute(final OperationListener operationListener) {
            if (networkApi.isNetworkAvailable()) {
                // The timestamp goes first, followed by the sku array built from the list at
                // execution time.
                api.getActiveSubscriptions(timestamp, subscriptions.toArray(new String[subscriptions.size()]), new ActiveSubscriptionsListener() {
                    @Override
                    public void onSuccess(Map<String, ProductDetails> activeSubscriptions) {
                        // The result map is forwarded unchanged, then onFinished is called.
                        subsListener.onSuccess(activeSubscriptions);
                        operationListener.onFinished();
                    }

                    @Override
                    public void onFailure(String message, BillingErrorCode errorCode) {
                        subsListener.onFailure(message, errorCode);
                        operationListener.onFinished();
                    }
                });
            } else {
                Log.forClass(BillingApi.class).debug("No internet connection");
                subsListener.onFailure("No internet connection", BillingErrorCode.NO_INTERNET_CONNECTION);
                operationListener.onFinished();
            }
        }
    }

    /**
     * Requests purchases not yet validated, using the same offline check and forward-then-finish
     * wrapping as the other queries.
     */
    private static class NotValidatedPurchasesOperation implements Operation {

        private final BillingApi api;
        private final NetworkApi networkApi;
        private final NotValidatedPurchasesListener notValidatedPurchasesListener;

        NotValidatedPurchasesOperation(final BillingApi api,
                                       final NetworkApi networkApi,
                                       final NotValidatedPurchasesListener notValidatedPurchasesListener) {
            this.api = api;
            this.networkApi = networkApi;
            this.notValidatedPurchasesListener = notValidatedPurchasesListener;
        }

        @Override
        public void execute(final OperationListener operationListener) {
            if (networkApi.isNetworkAvailable()) {
                // Uses innerRequestNotValidatedPurchases; the result list passes through to the
                // caller before onFinished.
                api.innerRequestNotValidatedPurchases(new NotValidatedPurchasesListener() {
                    @Override
                    public void onSuccess(List<PurchaseInfo> purchaseInfos) {
                        notValidatedPurchasesListener.onSuccess(purchaseInfos);
                        operationListener.onFinished();
                    }

                    @Override
                    public void onFailure(String error, BillingErrorCode errorCode) {
                        notValidatedPurchasesListener.onFailure(error, errorCode);
                        operationListener.onFinished();
                    }
                });
            } else {
                Log.forClass(BillingApi.class).debug("No internet connection");
                notValidatedPurchasesListener.onFailure("No internet connection", BillingErrorCode.NO_INTERNET_CONNECTION);
                operationListener.onFinished();
            }
        }
    }

    /**
     * Completes the payment for one sku, separate from the completion that the purchase listener
     * starts after validation.
     */
    private static class CompletePaymentOperation implements Operation {

        private final String productSku;
        private final BillingApi api;
        private final NetworkApi networkApi;
        private final BillingOperationHandler billingOperationHandler;

        CompletePaymentOperation(final String inApp, final BillingApi api, final NetworkApi networkApi, final BillingOperationHandler billingOperationHandler) {
            this.productSku = inApp;
            this.api = api;
            this.networkApi = networkApi;
            this.billingOperationHandler = billingOperationHandler;
        }

        @Override
        public void execute(final OperationListener operationListener) {
            if (networkApi.isNetworkAvailable()) {
                // Calls innerCompletePayment, whereas the purchase listener calls completePayment;
                // the two are separate BillingApi entry points.
                api.innerCompletePayment(productSku, new BillingOperationHandler() {
                    @Override
                    public void onSuccess() {
                        // The handler sees success or failure before onFinished, matching the
                        // order used by every other operation here.
                        billingOperationHandler.onSuccess();
                        operationListener.onFinished();
                    }

                    @Override
                    public void onFailure(String message, BillingErrorCode errorCode) {
                        billingOperationHandler.onFailure(message, errorCode);
                        operationListener.onFinished();
                    }
                });
            } else {
                Log.forClass(BillingApi.class).debug("No internet connection");
                // Offline completion fails at once with NO_INTERNET_CONNECTION, and
                // innerCompletePayment is not called.
                billingOperationHandler.onFailure("No internet connection", BillingErrorCode.NO_INTERNET_CONNECTION);
                operationListener.onFinished();
            }
        }
    }

    /**
     * Contract shared by all the inner operations. Each implementation here reaches
     * operationListener.onFinished once on every outcome path it handles.
     */
    private interface Operation {

        void execute(OperationListener operationListener);
    }
}
