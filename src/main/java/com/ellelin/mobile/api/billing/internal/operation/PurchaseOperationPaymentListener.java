/*
 * Wraps a caller's PaymentListener for purchase-style flows, forwarding each store outcome to it
 * and then doing follow-up work before it signals the OperationListener. A cancelled payment
 * triggers a request to remove the started-payment event for the expected SKU. A successful
 * payment with the expected SKU is validated through BillingApi when the network is available. A
 * validated purchase, or one whose failed validation says to complete anyway, is then completed,
 * and that completion outcome is reported as a COMPLETE operation. Pending purchases are also
 * handed to the shared pending-purchase handler.
 */
package com.ellelin.mobile.api.billing.internal.operation;

import com.ellelin.mobile.api.NetworkApi;
import com.ellelin.mobile.api.billing.BillingApi;
import com.ellelin.mobile.api.billing.BillingErrorCode;
import com.ellelin.mobile.api.billing.OperationListener;
import com.ellelin.mobile.api.billing.PaymentListener;
import com.ellelin.mobile.api.billing.PaymentOperation;
import com.ellelin.mobile.api.billing.PurchaseInfo;
import com.ellelin.mobile.api.billing.internal.InnerPendingPurchasesStatusHandler;
import com.ellelin.mobile.api.billing.server.BillingEventHandler;
import com.ellelin.mobile.api.billing.server.BillingEventsProtocol;
import com.ellelin.mobile.api.billing.server.BillingOperationHandler;
import com.ellelin.mobile.api.billing.server.PaymentValidationListener;
import com.ellelin.mobile.AndroidLog;

public final class PurchaseOperationPaymentListener implements PaymentListener {
    private final NetworkApi networkApi;
    private final BillingApi billingApi;
    private final BillingEventsProtocol eventManager;
    /**
     * Expected SKU, passed in as inApp; only a purchase with exactly this SKU is validated and
     * completed.
     */
    private final String productSku;
    /**
     * Told through onFinished once per store callback, after this listener has issued its own
     * follow-up requests.
     */
    private final OperationListener operationListener;
    private final PaymentListener paymentListener;
    private final PaymentValidationListener paymentValidationListener;
    /**
     * Shared record of pending purchases; each pending success is added here whether or not its
     * SKU matches.
     */
    private final InnerPendingPurchasesStatusHandler innerPendingPurchasesStatusHandler;

    public PurchaseOperationPaymentListener(final NetworkApi                           networkApi,
                                            final BillingApi                           billingApi,
                                            final BillingEventsProtocol                eventManager,
                                            final String                               inApp,
                                            final OperationListener                    operationListener,
                                            final PaymentListener                      paymentListener,
                                            final PaymentValidationListener            paymentValidationListener,
                                            final InnerPendingPurchasesStatusHandler   innerPendingPurchasesStatusHandler)
    {
        this.networkApi = networkApi;
        this.billingApi = billingApi;
        this.eventManager = eventManager;
        this.productSku = inApp;
        this.operationListener = operationListener;
        this.paymentListener = paymentListener;
        this.paymentValidationListener = paymentValidationListener;
        this.innerPendingPurchasesStatusHandler = innerPendingPurchasesStatusHandler;
    }

    @Override
    public void onFailure(final PaymentOperation operation, final PurchaseInfo purchaseInfo, final String message, final BillingErrorCode billingErrorCode) {
        // The caller hears of the failure before any cleanup, with the original operation and
        // error code unchanged.
        paymentListener.onFailure(operation, purchaseInfo, message, billingErrorCode);

        // Only a user cancellation removes the started-payment event; other error codes leave it
        // untouched.
        if (billingErrorCode == BillingErrorCode.USER_CANCELED) {
            // The remove request's result is only logged, so a failure here reaches no listener.
            eventManager.sendRemoveStartedPaymentEvent(productSku, new BillingOperationHandler() {
                @Override
                public void onFailure(String message, BillingErrorCode billingErrorCode) {
                    AndroidLog.forClass(BillingApi.class).debug("sendRemoveStartedPaymentEvent onFailure: " + message);
                }
                @Override
                public void onSuccess() {
                    AndroidLog.forClass(BillingApi.class).debug("sendRemoveStartedPaymentEvent OnSuccess");
                }
            });
        }
        // Called right after the remove request is issued, without waiting for its handler.
        operationListener.onFinished();
    }

    @Override
    public void onSuccess(final PaymentOperation operation, final PurchaseInfo purchaseInfo) {
        AndroidLog.forClass(BillingApi.class).debug("PurchaseOperationInAppPaymentListener OnSuccess called");
        // Reported as PURCHASE whatever operation the store passed, so a subscription update
        // through this listener also appears as PURCHASE.
        paymentListener.onSuccess(PaymentOperation.PURCHASE, purchaseInfo);
        boolean isPending = purchaseInfo.getPending();
        // Set only when the SKU does not match; it selects the BILLING_OPERATION_FAILED report
        // below.
        boolean notValidated = false;
        if (isPending) {
            AndroidLog.forClass(BillingApi.class).debug("PurchaseOperationInAppPaymentListener OnSuccess isPending");
            // A pending purchase with the expected SKU is both recorded here and still sent for
            // validation below.
            innerPendingPurchasesStatusHandler.addPendingPurchase(purchaseInfo);
        }
        if (purchaseInfo.getSku().equals(productSku)) {
            AndroidLog.forClass(BillingApi.class).debug("PurchaseOperationInAppPaymentListener OnSuccess, and purchaseInfo.getInAppId().equals(inApp) is true, validation required");
            if (networkApi.isNetworkAvailable()) {
                billingApi.validatePayment(purchaseInfo, new BillingEventHandler() {
                    @Override
                    public void onFailure(Boolean completeTransaction, final String errorMessage) {
                        paymentValidationListener.onFailure(purchaseInfo, errorMessage, BillingErrorCode.VALIDATION_ERROR);
                        if (completeTransaction) {
                            AndroidLog.forClass(BillingApi.class).debug("validatePayment onFailure");

                            // Completion results go to paymentListener as COMPLETE, separate from
                            // the PURCHASE success already sent.
                            billingApi.completePayment(purchaseInfo.getSku(), new BillingOperationHandler() {
                                @Override
                                public void onFailure(String message, BillingErrorCode billingErrorCode) {
                                    AndroidLog.forClass(BillingApi.class).debug("completePayment onFailure: " + message);
                                    paymentListener.onFailure(PaymentOperation.COMPLETE, purchaseInfo, message, billingErrorCode);
                                }

                                @Override
                                public void onSuccess() {
                                    AndroidLog.forClass(BillingApi.class).debug("completePayment OnSuccess");
                                    paymentListener.onSuccess(PaymentOperation.COMPLETE, purchaseInfo);
                                }
                            });
                        }
                    }

                    @Override
                    public void onPendingPurchase(final String errorMessage) {
                        // A pending validation result completes nothing; the purchase is only
                        // reported as pending.
                        paymentValidationListener.onPending(purchaseInfo);
                    }

                    @Override
                    public void onSuccess(String message) {
                        paymentValidationListener.onSuccess(purchaseInfo, message);

                        AndroidLog.forClass(BillingApi.class).debug("validatePayment onSuccess");
                        // Completion follows only a successful validation here, or a failed one
                        // whose flag asks for it.
                        billingApi.completePayment(purchaseInfo.getSku(), new BillingOperationHandler() {
                            @Override
                            public void onFailure(String message, BillingErrorCode billingErrorCode) {
                                AndroidLog.forClass(BillingApi.class).debug("completePayment onFailure: " + message);
                                paymentListener.onFailure(PaymentOperation.COMPLETE, purchaseInfo, message, billingErrorCode);
                            }

                            @Override
                            public void onSuccess() {
                                AndroidLog.forClass(BillingApi.class).debug("completePayment OnSuccess");
                                paymentListener.onSuccess(PaymentOperation.COMPLETE, purchaseInfo);
                            }
                        });
                    }
                });
            } else {
                AndroidLog.forClass(BillingApi.class).debug("No internet connection");
                // Without a network the purchase is neither validated nor completed, and only the
                // validation listener hears of it.
                paymentValidationListener.onFailure(purchaseInfo, "No internet connection", BillingErrorCode.NO_INTERNET_CONNECTION);
            }
        } else {
            AndroidLog.forClass(BillingApi.class).debug("PurchaseOperationInAppPaymentListener OnSuccess but purchaseInfo.getInAppId().equals(inApp) is not true");
            notValidated = true;
        }
        if (notValidated) {
            // Example: expected SKU "a", purchase SKU "b" and pending true gives the pending-only
            // message; with pending false the default message stays.
            String message = "No purchase in the purchased list";
            if (isPending) {
                message = "Validation failed because there are only pending purchases";
            }
            AndroidLog.forClass(BillingApi.class).debug("PurchaseOperationPaymentListener.OnSuccess: " + message);
            paymentValidationListener.onFailure(purchaseInfo, message, BillingErrorCode.BILLING_OPERATION_FAILED);
        }
        // Reached on every success path without waiting for the validation or completion handlers.
        operationListener.onFinished();
    }
}
