/*
 * Tracks purchases whose store-side status changes after the purchase flow, drives each finished
 * one through server validation and completion, and reports every step to a client listener. Store
 * updates arrive through onStatusUpdated. Each purchase that is no longer pending is announced as
 * a PURCHASE and passed to api.validatePayment. It then goes to api.completePayment when
 * validation succeeds, or after a validation failure when the server asks for completion. A
 * completed purchase is written into the shared pendingPurchases map, keyed by SKU, and the map
 * contents are pushed to the client listener, after which entries that are no longer pending are
 * dropped. While no client listener is set, callbacks go to the DEFAULT listener and the map is
 * not pushed.
 */
package com.ellelin.mobile.api.billing.internal;

import com.ellelin.mobile.api.billing.BillingApi;
import com.ellelin.mobile.api.billing.BillingErrorCode;
import com.ellelin.mobile.api.billing.ClientPendingPurchasesStatusListener;
import com.ellelin.mobile.api.billing.PaymentOperation;
import com.ellelin.mobile.api.billing.PendingPurchasesStatusListener;
import com.ellelin.mobile.api.billing.PurchaseInfo;
import com.ellelin.mobile.api.billing.server.BillingEventHandler;
import com.ellelin.mobile.api.billing.server.BillingOperationHandler;
import com.ellelin.mobile.AndroidLog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public final class InnerPendingPurchasesStatusHandler implements PendingPurchasesStatusListener {
    /**
     * The same BillingApi is used for both validation and completion of updated purchases.
     */
    private final BillingApi api;

    /**
     * For store not completed payments requiring completion.
     */
    private final Map<String, PurchaseInfo> pendingPurchases = new HashMap<>();

    /**
     * Null means no client has registered. getClientListener substitutes DEFAULT for callbacks,
     * while sendCompletedAndPendingPayments skips the push entirely.
     */
    private ClientPendingPurchasesStatusListener clientPendingPurchasesStatusListener = null;

    public InnerPendingPurchasesStatusHandler(BillingApi api) {
        this.api = api;
    }

    /**
     * Stores the completed purchase and notifies the client listener.
     *
     * @param purchase completed purchase
     */
    private void completePaymentSuccess(PurchaseInfo purchase) {
        // Keyed by SKU, so a later purchase of the same SKU replaces an earlier entry: completing
        // "gold" twice before a push leaves a single "gold" entry in the report.
        pendingPurchases.put(purchase.getSku(), purchase);
        sendCompletedAndPendingPayments();
    }

    private ClientPendingPurchasesStatusListener getClientListener() {
        // Lets every callback site call through without a null check, even if the client listener
        // is removed while a validation or completion request is still in flight.
        return clientPendingPurchasesStatusListener == null ?
                ClientPendingPurchasesStatusListener.DEFAULT : clientPendingPurchasesStatusListener;
    }

    /**
     * Remove completed purchases.
     */
    private void removeCompletedPayments() {
        // An explicit Iterator is used so entries can be removed during the walk without a
        // ConcurrentModificationException.
        Iterator<Map.Entry<String, PurchaseInfo>> iterator = pendingPurchases.entrySet().iterator();
        while (iterator.hasNext()) {
            // Entries still pending stay in the map, so they are reported again on every later
            // push until they complete.
            if (!iterator.next().getValue().getPending()) {
                iterator.remove();
            }
        }
    }

    /**
     * Sending completed and pending purchases.
     */
    private void sendCompletedAndPendingPayments() {
        if (clientPendingPurchasesStatusListener != null) {
            // The values are copied into a new list before the removal below, so the list the
            // client received is not changed by it.
            clientPendingPurchasesStatusListener.onStatusUpdated(
                    new ArrayList<>(pendingPurchases.values()));
            // Runs only after the client has been told, so each completed purchase is reported
            // once and then dropped. With no listener set, completed entries wait in the map for a
            // later push.
            removeCompletedPayments();
        }
    }

    public void addPendingPurchase(PurchaseInfo purchaseInfo) {
        AndroidLog.forClass(BillingApi.class)
                .debug("InnerPendingPurchasesStatusHandler.addPendingPurchase: "
                        + "purchaseInfo = " + purchaseInfo);
        // Any earlier entry with the same SKU is replaced. The map is not pushed to the client
        // here, only after the next completed payment.
        pendingPurchases.put(purchaseInfo.getSku(), purchaseInfo);
    }

    @Override
    public void onStatusUpdated(List<PurchaseInfo> updatedPurchases) {
        // Purchases that are no longer pending are validated and then completed.
        for (final PurchaseInfo purchaseInfo : updatedPurchases) {
            // Purchases that are still pending are skipped, and this method does not add them to
            // the map.
            if (!purchaseInfo.getPending()) {
                // The client sees the PURCHASE success before validation starts, so a later
                // validation failure follows a purchase that was already reported.
                getClientListener().getPaymentListener().onSuccess(PaymentOperation.PURCHASE, purchaseInfo);
                api.validatePayment(purchaseInfo, new BillingEventHandler() {
                    @Override
                    public void onSuccess(String informationMessage) {
                        AndroidLog.forClass(BillingApi.class)
                                .debug("InnerPendingPurchasesStatusHandler validatePayment "
                                        + "onSuccess, purchaseInfo = " + purchaseInfo);
                        getClientListener().getPaymentValidationListener()
                                .onSuccess(purchaseInfo, informationMessage);
                        // Completion is requested only after the client has been told that
                        // validation succeeded.
                        api.completePayment(purchaseInfo.getSku(), new BillingOperationHandler() {
                            @Override
                            public void onFailure(String errorMessage, BillingErrorCode billingErrorCode) {
                                AndroidLog.forClass(BillingApi.class)
                                        .debug("InnerPendingPurchasesStatusHandler completePayment "
                                                + "onFailure, message: "
                                                + errorMessage);
                                getClientListener().getPaymentListener().onFailure(
                                        PaymentOperation.COMPLETE,
                                        purchaseInfo,
                                        errorMessage,
                                        billingErrorCode
                                );
                            }

                            @Override
                            public void onSuccess() {
                                AndroidLog.forClass(BillingApi.class)
                                        .debug("InnerPendingPurchasesStatusHandler completePayment "
                                                + "onSuccess, purchaseInfo = " + purchaseInfo);
                                getClientListener().getPaymentListener()
                                        .onSuccess(PaymentOperation.COMPLETE, purchaseInfo);
                                // Runs after the COMPLETE success callback, so the client hears of
                                // the completion before it receives the updated list.
                                completePaymentSuccess(purchaseInfo);
                            }
                        });
                    }

                    @Override
                    public void onFailure(Boolean attemptToCompleteTransaction,
                                          String informationMessage) {
                        AndroidLog.forClass(BillingApi.class)
                                .debug("InnerPendingPurchasesStatusHandler validatePayment "
                                        + "onFailure, message: "
                                        + informationMessage);
                        getClientListener().getPaymentValidationListener()
                                .onFailure(
                                        purchaseInfo,
                                        informationMessage,
                                        BillingErrorCode.VALIDATION_ERROR
                                );

                        // When the server says not to attempt completion, nothing more happens: no
                        // completion request is made and the map is not updated.
                        if (attemptToCompleteTransaction) {
                            api.completePayment(purchaseInfo.getSku(), new BillingOperationHandler() {
                                @Override
                                public void onFailure(String errorMessage, BillingErrorCode billingErrorCode) {
                                    AndroidLog.forClass(BillingApi.class)
                                            .debug("InnerPendingPurchasesStatusHandler completePayment "
                                                    + "onFailure, message: "
                                                    + errorMessage);
                                    getClientListener().getPaymentListener().onFailure(
                                            PaymentOperation.COMPLETE,
                                            purchaseInfo,
                                            errorMessage,
                                            billingErrorCode
                                    );
                                }

                                @Override
                                public void onSuccess() {
                                    AndroidLog.forClass(BillingApi.class)
                                            .debug("InnerPendingPurchasesStatusHandler completePayment "
                                                    + "onSuccess, purchaseInfo = " + purchaseInfo);
                                    getClientListener().getPaymentListener()
                                            .onSuccess(PaymentOperation.COMPLETE, purchaseInfo);
                                    completePaymentSuccess(purchaseInfo);
                                }
                            });
                        }
                    }

                    @Override
                    public void onPendingPurchase(String informationMessage) {
                        AndroidLog.forClass(BillingApi.class)
                                .debug("InnerPendingPurchasesStatusHandler validatePayment "
                                        + "onPendingPurchase, message: "
                                        + informationMessage);
                        // A purchase the server still treats as pending is neither completed nor
                        // stored here.
                        getClientListener().getPaymentValidationListener()
                                .onPending(purchaseInfo);
                    }
                });
            }
        }
    }

    /**
     * After this call, callbacks fall back to DEFAULT and completed purchases build up in the map
     * until a listener is set again.
     */
    public void removeClientPendingPurchasesStatusListener() {
        clientPendingPurchasesStatusListener = null;
    }

    public void setClientPendingPurchasesStatusListener(ClientPendingPurchasesStatusListener listener) {
        clientPendingPurchasesStatusListener = listener;
    }
}
