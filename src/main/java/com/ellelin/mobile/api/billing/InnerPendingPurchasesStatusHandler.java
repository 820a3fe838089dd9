/*
 * Tracks purchases by SKU and, when a status update reports a purchase that is no longer pending,
 * runs it through payment validation and then completion on the BillingApi, reporting each step to
 * the client listener. Only after completion succeeds is the purchase stored in the map. The whole
 * map is then sent to the client pending-purchases listener, and entries that are no longer
 * pending are dropped from it. With no client listener set, step callbacks go to the DEFAULT
 * listener, and the map is neither sent nor pruned.
 */
package com.ellelin.mobile.api.billing;

import com.ellelin.mobile.api.billing.server.BillingEventHandler;
import com.ellelin.mobile.api.billing.server.BillingOperationHandler;
import com.ellelin.mobile.app.Log;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

class InnerPendingPurchasesStatusHandler
    implements PendingPurchasesStatusListener {
    private final BillingApi api;
    /**
     * Keyed by SKU, so a later purchase with the same SKU replaces the earlier one; it holds
     * pending entries and also completed ones waiting to be delivered.
     */
    private final Map<String, PurchaseInfo> pendingPurchases = new HashMap<String, PurchaseInfo>();
    /**
     * May be null; while null, step callbacks go to DEFAULT and sendCompletedAndPendingPayments
     * delivers and prunes nothing.
     */
    private ClientPendingPurchasesStatusListener clientPendingPurchasesStatusListener = null;

    InnerPendingPurchasesStatusHandler(BillingApi api) {
        this.api = api;
    }

    void setClientPendingPurchasesStatusListener(ClientPendingPurchasesStatusListener listeners) {
        this.clientPendingPurchasesStatusListener = listeners;
    }

    void removeClientPendingPurchasesStatusListener() {
        clientPendingPurchasesStatusListener = null;
    }

    /**
     * Only records the purchase; nothing is validated or completed until onStatusUpdated reports
     * it as no longer pending.
     */
    void addPendingPurchase(PurchaseInfo purchaseInfo) {
        Log.forClass(BillingApi.class).debug("InnerPendingPurchasesStatusHandler.addPendingPurchase: purchaseInfo = " + purchaseInfo);
        pendingPurchases.put(purchaseInfo.getSku(), purchaseInfo);
    }

    @Override
    public void onStatusUpdated(List<PurchaseInfo> updatedPurchases) {
        for (final PurchaseInfo purchaseInfo : updatedPurchases) {
            if (!purchaseInfo.getPending()) {
                getClientListener().getPaymentListener().onSuccess(PaymentOperation.PURCHASE, purchaseInfo);
                api.validatePayment(purchaseInfo, new BillingEventHandler() {
                    @Override
                    public void onSuccess(String validationResponse) {
                        Log.forClass(BillingApi.class).debug("InnerPendingPurchasesStatusHandler validatePayment onSuccess, purchaseInfo = " + purchaseInfo);
                        getClientListener().getPaymentValidationListener().onSuccess(purchaseInfo, validationResponse);

                        api.completePayment(purchaseInfo.getSku(), new BillingOperationHandler() {
                            @Override
                            public void onSuccess() {
                                Log.forClass(BillingApi.class).debug("InnerPendingPurchasesStatusHandler completePayment onSuccess, purchaseInfo = " + purchaseInfo);
                                getClientListener().getPaymentListener().onSuccess(PaymentOperation.COMPLETE, purchaseInfo);
                                completePaymentSuccess(purchaseInfo);
                            }

                            @Override
                            public void onFailure(String errorMessage, BillingErrorCode errorCode) {
                                Log.forClass(BillingApi.class).debug("InnerPendingPurchasesStatusHandler completePayment onFailure, message: " + errorMessage);
                                getClientListener().getPaymentListener().onFailure(PaymentOperation.COMPLETE, purchaseInfo, errorMessage, errorCode);
                            }
                        });
                    }

                    @Override
                    public void onPendingPurchase(String reason) {
                        Log.forClass(BillingApi.class).debug("InnerPendingPurchasesStatusHandler validatePayment onPendingPurchase, message: " + reason);
                        getClientListener()
                            .getPaymentValidationListener()
                            .onPending(purchaseInfo);
                    }

                    @Override
                    public void onFailure(Boolean completeRequred, String errorMessage) {
                        Log.forClass(BillingApi.class).debug("InnerPendingPurchasesStatusHandler validatePayment onFailure, message: " + errorMessage);
                        getClientListener()
                            .getPaymentValidationListener()
                            .onFailure(purchaseInfo, errorMessage, BillingErrorCode.VALIDATION_ERROR);

                        // Even after a failed validation, the server can ask for the payment to be
                        // completed; that path reports completion just like the success path.
                        // Without the flag the purchase stays uncompleted and is not stored.
                        if (completeRequred) {
                            api.completePayment(purchaseInfo.getSku(), new BillingOperationHandler() {
                                @Override
                                public void onSuccess() {
                                    Log.forClass(BillingApi.class).debug("InnerPendingPurchasesStatusHandler completePayment onSuccess, purchaseInfo = " + purchaseInfo);
                                    getClientListener().getPaymentListener().onSuccess(PaymentOperation.COMPLETE, purchaseInfo);
                                    completePaymentSuccess(purchaseInfo);
                                }

                                @Override
                                public void onFailure(String errorMessage, BillingErrorCode errorCode) {
                                    Log.forClass(BillingApi.class).debug("InnerPendingPurchasesStatusHandler completePayment onFailure, message: " + errorMessage);
                                    getClientListener().getPaymentListener().onFailure(PaymentOperation.COMPLETE, purchaseInfo, errorMessage, errorCode);
                                }
                            });
                        }
                    }
                });
            }
        }
    }

    /**
     * The completed purchase overwrites any same-SKU pending entry before sending, so the client
     * sees it in the delivered list.
     */
    private void completePaymentSuccess(PurchaseInfo purchaseInfo) {
        pendingPurchases.put(purchaseInfo.getSku(), purchaseInfo);
        sendCompletedAndPendingPayments();
    }

    /**
     * Iterator.remove is used because removing through the map during iteration would throw
     * ConcurrentModificationException. For example, {a: pending, b: not pending} becomes {a}.
     */
    private void removeCompletedPayments() {
        Iterator<Map.Entry<String, PurchaseInfo>> iterator = pendingPurchases.entrySet().iterator();
        while (iterator.hasNext()) {
            PurchaseInfo purchaseInfo = iterator.next().getValue();
            if (!purchaseInfo.getPending()) {
                iterator.remove();
            }
        }
    }

    /**
     * The client gets a copy, so the pruning that follows does not change its list. Completed
     * entries are removed only after a send; while no listener is set they stay and are included
     * in a later send.
     */
    private void sendCompletedAndPendingPayments() {
        if (clientPendingPurchasesStatusListener != null) {
            clientPendingPurchasesStatusListener
                .onStatusUpdated(new ArrayList<>(pendingPurchases.values()));
            removeCompletedPayments();
        }
    }

    /**
     * Falls back to DEFAULT so callers never need a null check.
     */
    private ClientPendingPurchasesStatusListener getClientListener() {
        return clientPendingPurchasesStatusListener == null
            ? ClientPendingPurchasesStatusListener.DEFAULT
            : clientPendingPurchasesStatusListener;
    }
}
