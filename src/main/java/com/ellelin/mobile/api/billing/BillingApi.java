/*
 * Coordinates in-app billing: store-side work runs as operations built by a factory, and purchases
 * are checked through a server event protocol before they are completed. Operations enter a FIFO
 * queue through performOperation, and a new one starts only when none is marked in progress; each
 * operation's finish callback starts the next. The full initialize must run before most other
 * methods, since it stores the device, network and event objects they use. On success it can
 * replay purchases that were never validated. Validation picks the server event from the device
 * platform, and a reconnection after the first network report empties the queue.
 */
package com.ellelin.mobile.api.billing;

import com.ellelin.mobile.api.Api;
import com.ellelin.mobile.api.DeviceApi;
import com.ellelin.mobile.api.NetworkApi;
import com.ellelin.mobile.api.billing.internal.InnerPendingPurchasesStatusHandler;
import com.ellelin.mobile.api.billing.internal.handler.SendStartPaymentEventHandler;
import com.ellelin.mobile.api.billing.internal.handler.SendStartUpdateSubscriptionEventHandler;
import com.ellelin.mobile.api.billing.internal.operation.BillingOperation;
import com.ellelin.mobile.api.billing.internal.operation.BillingOperationsFactory;
import com.ellelin.mobile.api.billing.server.BillingEventHandler;
import com.ellelin.mobile.api.billing.server.BillingEventsProtocol;
import com.ellelin.mobile.api.billing.server.BillingOperationHandler;
import com.ellelin.mobile.api.billing.server.PaymentValidationListener;
import com.ellelin.mobile.api.billing.server.PriceCorrectionEventHandler;
import com.ellelin.mobile.api.billing.server.ServerSubscriptionData;
import com.ellelin.mobile.api.billing.server.StartedEventListener;
import com.ellelin.mobile.network.NetworkStateListener;
import com.ellelin.mobile.sucre.Option;
import com.ellelin.mobile.sucre.Preconditions;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedList;
import java.util.List;

import org.json.JSONObject;

public abstract class BillingApi implements Api, NetworkStateListener {
    private static final String WARNING_NO_TRANSACTIONS_FOUND = "No transactions found";
    /**
     * Platform store backend, shared with the operations factory.
     */
    private final BillingProtocol implementation;
    private final InnerPendingPurchasesStatusHandler innerPendingPurchasesStatusHandler;
    private final BillingOperationsFactory operationsFactory;
    /**
     * Turns true only once the backend reports a successful initialize; a failed initialize leaves
     * it false.
     */
    private boolean isInitialized = false;
    private BillingEventsProtocol eventManager;
    private NetworkApi networkApi;
    private DeviceApi deviceApi;
    /**
     * Server-known subscriptions, matched by transaction id so that already-known purchases skip
     * validation; null until set.
     */
    private List<? extends ServerSubscriptionData> subscriptionsData;

    private ArrayList<SubscriptionStatusListener> subscriptionStatusListeners = new ArrayList<>();
    /**
     * False after each initialize. The first connection callback only sets it, and later callbacks
     * can act.
     */
    private boolean isNetworkStateAcquired;

    /**
     * Operations waiting to run, oldest first; the head is removed as it starts.
     */
    private final List<BillingOperation> operationQueue = new LinkedList<>();
    /**
     * True from the moment an operation starts until one finishes with an empty queue or the queue
     * is cleared.
     */
    private boolean inProgress;

    /**
     * One pending-purchase handler is shared: the backend reports status changes to it, the
     * factory's operations receive it, and it holds this instance.
     */
    public BillingApi(BillingProtocol implementation) {
        this.implementation = implementation;
        this.innerPendingPurchasesStatusHandler = new InnerPendingPurchasesStatusHandler(this);
        this.operationsFactory =
                new BillingOperationsFactory(this, implementation, innerPendingPurchasesStatusHandler);
        implementation.setPendingPurchaseStatusListener(innerPendingPurchasesStatusHandler);
    }

    /**
     * Each started operation gets its own listener. On finish, the listener starts the next queued
     * operation with a new listener, or marks the queue idle. An operation that never calls
     * onFinished leaves inProgress true, so later operations wait until clearOperationQueue.
     */
    private OperationListener getOperationListener(){
        return new OperationListener() {
            @Override
            public void onFinished() {
                if (!operationQueue.isEmpty()) {
                    operationQueue.remove(0).execute(getOperationListener());
                } else {
                    inProgress = false;
                }
            }
        };
    }

    /**
     * For each purchase, reports PURCHASE success. If server subscription data has the same
     * transaction id, the purchase is completed directly; otherwise it is sent to validation
     * first. Example: with server data for transaction t1, a purchase t1 reports that data's item
     * id and is completed without a validation event, while a purchase t2 goes through
     * validatePayment.
     */
    private void validateNotValidatedPurchases(final List<PurchaseInfo> purchases,
                                               final PaymentListener paymentListener,
                                               final PaymentValidationListener paymentValidationListener){
        for (final PurchaseInfo purchaseInfo: purchases) {
            paymentListener.onSuccess(PaymentOperation.PURCHASE, purchaseInfo);

            final List<ServerSubscriptionData> imposedServerSubscriptionData = new ArrayList<>();
            if (subscriptionsData != null) {
                for (final ServerSubscriptionData serverSubscriptionData : subscriptionsData) {
                    // Each server entry's transaction id must be non-null, since equals is called
                    // on it.
                    if (serverSubscriptionData.getTransactionId().equals(purchaseInfo.getTransactionId())) {
                        imposedServerSubscriptionData.add(serverSubscriptionData);
                    }
                }
            }

            if (!imposedServerSubscriptionData.isEmpty()) {
                // Only the first matching server entry supplies the item id.
                paymentValidationListener.onSuccess(purchaseInfo, imposedServerSubscriptionData.get(0).getItemId());
                completePayment(purchaseInfo.getSku(), new BillingOperationHandler() {
                    @Override
                    public void onSuccess() {
                        paymentListener.onSuccess(PaymentOperation.COMPLETE, purchaseInfo);
                    }

                    @Override
                    public void onFailure(String error, BillingErrorCode errorType) {
                        paymentListener.onFailure(PaymentOperation.COMPLETE, purchaseInfo, error, errorType);
                    }
                });
            } else {
                if(purchaseInfo.getPending()) {
                    // Pending purchases are registered with the shared handler before validation
                    // is sent.
                    innerPendingPurchasesStatusHandler.addPendingPurchase(purchaseInfo);
                }
                validatePayment(purchaseInfo, new BillingEventHandler() {
                    @Override
                    public void onSuccess(String itemId) {
                        paymentValidationListener.onSuccess(purchaseInfo, itemId);
                        completePayment(purchaseInfo.getSku(), new BillingOperationHandler() {
                            @Override
                            public void onSuccess() {
                                paymentListener.onSuccess(PaymentOperation.COMPLETE, purchaseInfo);
                            }

                            @Override
                            public void onFailure(String error,
                                                  BillingErrorCode errorType) {
                                paymentListener.onFailure(PaymentOperation.COMPLETE, purchaseInfo, error, errorType);
                            }
                        });
                    }

                    // A pending result is only reported; the purchase is not completed.
                    @Override
                    public void onPendingPurchase(String itemId) {
                        paymentValidationListener.onPending(purchaseInfo);
                    }

                    @Override
                    public void onFailure(Boolean needSkipPayment, String error) {
                        paymentValidationListener.onFailure(purchaseInfo, error,
                                BillingErrorCode.VALIDATION_ERROR);
                        // needSkipPayment must be non-null, as it is unboxed. True completes the
                        // purchase despite the failed validation; false leaves it uncompleted.
                        if (needSkipPayment){
                            completePayment(purchaseInfo.getSku(), new BillingOperationHandler() {
                                @Override
                                public void onSuccess() {
                                    paymentListener.onSuccess(PaymentOperation.COMPLETE, purchaseInfo);
                                }

                                @Override
                                public void onFailure(String error,
                                                      BillingErrorCode errorType) {
                                    paymentListener.onFailure(PaymentOperation.COMPLETE, purchaseInfo, error, errorType);
                                }
                            });
                        }
                    }
                });
            }
        }
    }

    public void addSubscriptionStatusListener(SubscriptionStatusListener listener){
        this.subscriptionStatusListeners.add(listener);
    }

    public final void beginRefundProcess(String purchaseToken, RefundRequestListener listener){

        implementation.beginRefundProcess(purchaseToken, listener);

    }

    /**
     * Discards waiting operations and marks the queue idle, so the next performOperation starts at
     * once.
     */
    public final void clearOperationQueue(){
        operationQueue.clear();
        inProgress = false;
    }

    public final void completePayment(String sku, BillingOperationHandler handler) {
        // Completion is queued like any other store operation, behind whatever is already waiting.
        BillingOperation completePaymentOperation = operationsFactory.createCompletePaymentOperation(sku, networkApi, handler);
        performOperation(completePaymentOperation);
    }

    /**
     * Goes straight to the event manager, outside the queue; any failure is reported as
     * PAYMENT_EVENT_ERROR.
     */
    public final void correctedPrice(String itemId, final CorrectedPriceListener listener){
        eventManager.sendGetCorrectedPriceEvent(itemId, new PriceCorrectionEventHandler() {
            @Override
            public void onFailure(String error) {
                listener.onFailure(error, BillingErrorCode.PAYMENT_EVENT_ERROR);
            }

            @Override
            public void onSuccess(String correctedPrice) {
                listener.onSuccess(correctedPrice);
            }
        });
    }

    public final String formatPrice(long priceMicros, String priceCurrencyCode, String priceModel){
        return implementation.formatPrice(priceMicros, priceCurrencyCode, priceModel);
    }

    public final void getProductsDetails(List<String> productsIdentifiers, ProductsDetailsListener listener){

        BillingOperation operation = operationsFactory.createProductsDetailsOperation(listener, productsIdentifiers, networkApi);
        performOperation(operation);

    }

    public List<? extends ServerSubscriptionData> getServerSubscriptionData(){
        return subscriptionsData;
    }

    /**
     * Compares exact class identity: true only for BillingApi.class, not for a subclass or another
     * Api type.
     */
    public <T extends Api> boolean haveSupport(Class<T> type) {
        return BillingApi.class == type;
    }

    public final void initialize(DeviceApi deviceApi, NetworkApi networkApi, BillingEventsProtocol eventsProtocol,
                                 InitializationListener initializationListener){

        // Passing null listeners means unfinished payments are not replayed after initialization.
        initialize(deviceApi, networkApi, eventsProtocol, null, null, initializationListener);

    }

    public boolean isInitialized() {
        return isInitialized;
    }

    public final void makePayment(ProductDetails productDetails, final String externalTransactionId, String payload,
                            PaymentListener paymentListener, StartedEventListener callback,
                            PaymentValidationListener paymentValidationListener) {
        // productDetails is checked here because its getters are used below.
        Preconditions.stopIf(Option.none(productDetails), "Cannot buy null productDetails.");

        // The start event goes to the server first. Its handler receives everything needed to
        // continue the purchase once the server answers.
        eventManager.sendStartPaymentEvent(productDetails.getSku(), externalTransactionId, String.valueOf(productDetails.getPriceAmount()),
                productDetails.getPriceCurrencyCode(), new SendStartPaymentEventHandler(this, networkApi, productDetails, externalTransactionId, payload,
                paymentListener, callback, paymentValidationListener, operationsFactory, eventManager));
    }

    /**
     * The first callback after initialize, whether established or lost, is only recorded. Example:
     * established (recorded), then lost, then established again clears the queue.
     */
    @Override
    public void onConnectionEstablished() {
        if (!isNetworkStateAcquired) {
            isNetworkStateAcquired = true;
            return;
        }

        clearOperationQueue();
    }

    /**
     * A lost connection never clears the queue; it only records the first network state.
     */
    @Override
    public void onConnectionLost() {
        if (!isNetworkStateAcquired) {
            isNetworkStateAcquired = true;
            return;
        }
    }

    /**
     * Example: with the queue idle, operation A starts at once; B, added while A runs, waits and
     * starts when A finishes.
     */
    public void performOperation(BillingOperation operation) {
        operationQueue.add(operation);


        if (!inProgress) {
            inProgress = true;
            operationQueue.remove(0).execute(getOperationListener());
        }
    }

    public final void removePendingPurchaseStatusListener(ClientPendingPurchasesStatusListener statusListener){
        innerPendingPurchasesStatusHandler.removeClientPendingPurchasesStatusListener();
    }

    public void removeSubscriptionStatusListener(SubscriptionStatusListener listener){
        subscriptionStatusListeners.remove(listener);
    }

    public final void requestActiveSubscriptions(long deviceTime, List<String> productsIdentifiers,
                                                 ActiveSubscriptionsListener listener){
        // Queued; the device time and product ids are handed to the factory unchanged.
        performOperation(operationsFactory.createActiveSubscriptionsOperation(networkApi, listener, productsIdentifiers, deviceTime));
    }

    public final void requestNotValidatedPurchases(NotValidatedPurchasesListener listener){
        performOperation(operationsFactory.createNotValidatedPurchasesOperation(networkApi, listener));
    }

    /**
     * Queues a query for unvalidated purchases. On success, every returned purchase is validated
     * or completed first, and only then is the optional third listener told. paymentListener and
     * paymentValidationListener are called for each purchase, so they must be non-null whenever
     * any purchases are returned.
     */
    public void restoreAndValidateNotFinishedPayments(final PaymentListener paymentListener,
                                                      final PaymentValidationListener paymentValidationListener,
                                                      final NotValidatedPurchasesListener notValidatedPurchasesListener) {

        requestNotValidatedPurchases(new NotValidatedPurchasesListener() {
            @Override
            public void onFailure(String error, BillingErrorCode errorType) {
                if (notValidatedPurchasesListener != null) {
                    notValidatedPurchasesListener.onFailure(error, errorType);
                }
            }

            @Override
            public void onSuccess(List<PurchaseInfo> purchases) {
                validateNotValidatedPurchases(purchases, paymentListener, paymentValidationListener);
                if (notValidatedPurchasesListener != null){
                    notValidatedPurchasesListener.onSuccess(purchases);
                }
            }
        });
    }

    public final void restorePurchases(final PurchasesRestoreListener listener){

        // Chains three steps: the restore operation, a product details query for the returned
        // SKUs, then a restore event to the server with the receipt and those details. Any failure
        // ends the chain at the caller's listener.
        final PurchasesRestoreListener restoreListener = new PurchasesRestoreListener() {
            @Override
            public void onFailure(String error, BillingErrorCode errorType) {
                listener.onFailure(error, errorType);
            }

            @Override
            public void onSuccess(final String base64Receipt, final String[] previousProductsSkus) {
                // An empty list of previous SKUs is reported as a non-fatal failure with the
                // message No transactions found.
                if (previousProductsSkus.length == 0) {
                    listener.onFailure(WARNING_NO_TRANSACTIONS_FOUND, BillingErrorCode.NOT_FATAL_ERROR);
                    return;
                }

                // Called from inside the restore callback, this query is queued behind any
                // operation still in progress.
                getProductsDetails(Arrays.asList(previousProductsSkus), new ProductsDetailsListener() {
                    @Override
                    public void onFailure(String error, BillingErrorCode errorType) {
                        listener.onFailure(error, errorType);
                    }

                    @Override
                    public void onSuccess(List<ProductDetails> groupProducts) {
                        eventManager.sendAppleMobileRestoreEvent(base64Receipt, groupProducts, new BillingOperationHandler() {
                            @Override
                            public void onSuccess() {
                                listener.onSuccess(base64Receipt, previousProductsSkus);
                            }

                            @Override
                            public void onFailure(String error, BillingErrorCode errorType) {
                                listener.onFailure(error, errorType);
                            }
                        });
                    }
                });
            }
        };

        BillingOperation restoreOperation = operationsFactory.createRestoreOperation(restoreListener, networkApi);
        performOperation(restoreOperation);

    }

    public final void setPendingPurchaseStatusListener(ClientPendingPurchasesStatusListener statusListener){
        innerPendingPurchasesStatusHandler.setClientPendingPurchasesStatusListener(statusListener);
    }

    /**
     * The list reference is kept as given, so later changes the caller makes to it are seen by
     * validation.
     */
    public void setServerSubscriptionsData(List<?extends ServerSubscriptionData> subscriptionsData){
        this.subscriptionsData = subscriptionsData;
    }

    public final void updateSubscription(ProductDetails productDetails, final String externalTransactionId, String payload, String oldSubscriptionId,
                                         PaymentListener paymentListener, StartedEventListener callback, PaymentValidationListener paymentValidationListener){
        // Defaults the proration mode to IMMEDIATE_WITH_TIME_PRORATION.
        updateSubscription(productDetails, externalTransactionId, payload, oldSubscriptionId, SubscriptionProrationMode.IMMEDIATE_WITH_TIME_PRORATION, paymentListener, callback, paymentValidationListener);
    }

    /**
     * Chooses the server validation event from the device platform and, on Android and Amazon,
     * from whether the purchase is a subscription.
     */
    public final void validatePayment(PurchaseInfo purchaseInfo, BillingEventHandler eventHandler){
        String payload = purchaseInfo.getJson();
        String base64Signature = purchaseInfo.getExtra();
        String sku = purchaseInfo.getSku();
        String purchaseToken = purchaseInfo.getPurchaseToken();
        boolean isSubscription = purchaseInfo.getSubscription();
        switch (deviceApi.getPlatformType()){
            case Android:{
                // Android subscriptions are sent by SKU and purchase token. One-time purchases are
                // sent by the JSON payload and its signature, taken from the extra field.
                if (isSubscription){
                    eventManager.sendAndroidSubscriptionMobilePaymentEvent(sku, purchaseToken, eventHandler);
                    return;
                }
                eventManager.sendAndroidMobilePaymentEvent(payload, base64Signature, eventHandler);
                return;
            }
            case Amazon:{
                try {
                    JSONObject json = new JSONObject(payload);
                    // userId is optional in the receipt JSON and stays empty when absent, while a
                    // missing receiptId makes getString throw.
                    String userId = "";
                    if (json.has("userId")){
                        userId = json.getString("userId");
                    }
                    String receiptId = json.getString("receiptId");
                    if (isSubscription){
                        eventManager.sendAmazonSubscriptionMobilePaymentEvent(receiptId, userId, eventHandler);
                        return;
                    }
                    eventManager.sendAmazonMobilePaymentEvent(receiptId, userId, eventHandler);
                    return;
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            }
            case Huawei:{
                eventManager.sendHuaweiMobilePaymentEvent(payload, eventHandler);
                return;
            }
            case iOS:{
                try{
                    // The payload is JSON holding the receipt and the transaction id; getString
                    // throws if either key is missing.
                    JSONObject json = new JSONObject(payload);
                    String base64Receipt = json.getString("base64Receipt");
                    String transactionId = json.getString("transactionId");
                    eventManager.sendAppleMobilePaymentEvent(base64Receipt, transactionId, eventHandler);
                    return;
                }
                catch (Exception e){
                    e.printStackTrace();
                }
                break;
            }
            case Desktop: {
                // Desktop sends only the SKU, to a dummy event.
                eventManager.sendDummyDesktopMobilePaymentEvent(sku, eventHandler);
                return;
            }
            default:
                // Any other platform type is rejected with an IllegalArgumentException naming it.
                throw new IllegalArgumentException("Payment validation is unsupported on platform: " + deviceApi.getPlatformType().type);
        }
    }

    public final void initialize(DeviceApi deviceApi, NetworkApi networkApi, BillingEventsProtocol eventsProtocol,
                                 final PaymentListener paymentListener, final PaymentValidationListener paymentValidationListener,
                                 final InitializationListener initializationListener){
        // Dependencies are stored before anything else, since the backend callback and later calls
        // use them.
        this.deviceApi = deviceApi;
        this.networkApi = networkApi;
        this.eventManager = eventsProtocol;
        // Reset before subscribing, so the first network report after this call is ignored.
        isNetworkStateAcquired = false;
        networkApi.subscribe(this);
        implementation.initialize(new InitializationListener() {
            @Override
            public void onFail(String error, BillingErrorCode errorType) {
                initializationListener.onFail(error, errorType);
            }

            @Override
            public void onSuccess() {
                // The caller hears of success before unfinished payments are replayed, and replay
                // happens only when a paymentListener was given.
                isInitialized = true;
                initializationListener.onSuccess();
                if (paymentListener != null) {
                    restoreAndValidateNotFinishedPayments(paymentListener, paymentValidationListener, null);
                }
            }
        });
    }

    public final void updateSubscription(ProductDetails productDetails, final String externalTransactionId, String payload, String oldSubscriptionId, SubscriptionProrationMode subscriptionProrationMode,
                                         PaymentListener paymentListener, StartedEventListener callback, PaymentValidationListener paymentValidationListener){
        // productDetails must be non-null. The handler also carries the old subscription id and
        // the proration mode.
        eventManager.sendStartPaymentEvent(productDetails.getSku(), externalTransactionId, String.valueOf(productDetails.getPriceAmount()),
                productDetails.getPriceCurrencyCode(), new SendStartUpdateSubscriptionEventHandler(this, networkApi, productDetails, externalTransactionId, oldSubscriptionId,
                subscriptionProrationMode, payload, paymentListener, callback, paymentValidationListener, operationsFactory, eventManager));
    }
}
