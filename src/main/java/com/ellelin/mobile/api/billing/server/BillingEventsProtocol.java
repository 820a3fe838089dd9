/*
 * Sends billing events for a product to a server, one method per event kind and store, each
 * reporting back through a handler.
 */
package com.ellelin.mobile.api.billing.server;

import com.ellelin.mobile.api.billing.ProductDetails;

import java.util.List;

public interface BillingEventsProtocol {

    void sendGetCorrectedPriceEvent(String productId, PriceCorrectionEventHandler eventHandler);

    /**
     * Start and remove events report through BillingOperationHandler;
     * PurchaseOperationPaymentListener sends the remove event when a user cancels.
     */
    void sendStartPaymentEvent(String productId, String paymentType, String currencyCode, String price, BillingOperationHandler operationHandler);

    void sendRemoveStartedPaymentEvent(String productId, BillingOperationHandler operationHandler);

    /**
     * Payment events report success, pending or failure through BillingEventHandler.
     */
    void sendAndroidMobilePaymentEvent(String productId, String purchasesToken, BillingEventHandler eventHandler);
    void sendAndroidSubscriptionMobilePaymentEvent(String productId, String transactionId, BillingEventHandler eventHandler);

    void sendAppleMobilePaymentEvent(String productId, String receiptBase64, BillingEventHandler eventHandler);

    void sendHuaweiMobilePaymentEvent(String productId, BillingEventHandler eventHandler);

    void sendDummyDesktopMobilePaymentEvent(String productId, BillingEventHandler eventHandler);

    void sendAmazonMobilePaymentEvent(String productId, String receipt, BillingEventHandler eventHandler);
    void sendAmazonSubscriptionMobilePaymentEvent(String productId, String receipt, BillingEventHandler eventHandler);

    void sendAppleMobileRestoreEvent(String storeId, List<ProductDetails> listSkus, BillingOperationHandler eventHandler);
}
