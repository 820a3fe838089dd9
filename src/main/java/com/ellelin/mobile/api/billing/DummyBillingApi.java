/*
 * Supplies a billing backend that does no store or network work. BillingApi is built around a
 * private protocol whose methods answer their listeners at once, on the calling thread, before
 * returning. Every callback method except restorePayments reports success. Active subscriptions
 * and not-validated purchases come back empty, and payments and product details come back as
 * minimal objects that carry little more than a SKU.
 */
package com.ellelin.mobile.api.billing;

import com.ellelin.mobile.api.billing.server.BillingOperationHandler;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class DummyBillingApi extends BillingApi {

    /**
     * The protocol instance is created here and handed to the BillingApi constructor, so each
     * DummyBillingApi gets its own protocol, which holds no state.
     */
    public DummyBillingApi() {
        super(new DummyBillingProtocol());
    }

    private static final class DummyBillingProtocol implements BillingProtocol {

        /**
         * Builds one subscription entry per id, in input order, using the id as both SKU and
         * title. For example, ids {"gold", "silver"} yield two "subs" details titled "gold" and
         * "silver", and an empty array yields an empty list.
         */
        private List<ProductDetails> mapIdsToSubscriptions(String[] productIds) {
            List<ProductDetails> subscriptionsDetails = new ArrayList<>(productIds.length);
            for (String productId : productIds) {
                ProductDetails details = new ProductDetails();
                details.setSku(productId);
                details.setType("subs");
                details.setTitle(productId);
                subscriptionsDetails.add(details);
            }
            return subscriptionsDetails;
        }

        @Override
        public void beginRefundProcess(String sku, RefundRequestListener listener) {
            // The SKU is not looked at, so any refund request succeeds.
            listener.onSuccess();
        }

        @Override
        public void completePayment(String receipt,
                                    BillingOperationHandler handler) {
            handler.onSuccess();
        }

        @Override
        public void getActiveSubscriptions(long purchaseTimeMilis,
                                           String[] productIds,
                                           ActiveSubscriptionsListener listener) {
            // Neither the purchase time nor the ids are used, so the caller always sees no active
            // subscriptions.
            listener.onSuccess(Collections.emptyMap());
        }

        @Override
        public void getProductsDetails(String[] productsIds,
                                       ProductsDetailsListener listener) {
            // Every requested id is reported as an existing subscription product, whatever the id
            // is.
            listener.onSuccess(mapIdsToSubscriptions(productsIds));
        }

        @Override
        public void initialize(InitializationListener listener) {
            listener.onSuccess();
        }

        @Override
        public boolean isRestorePaymentsAvailable() {
            // Kept consistent with restorePayments, which always reports failure.
            return false;
        }

        @Override
        public void makePayment(String sku, String developerPayload, final PaymentListener listener) {
            // Only the SKU is set; the developer payload is dropped, and other purchase fields
            // keep whatever defaults PurchaseInfo gives them.
            PurchaseInfo purchaseInfo = new PurchaseInfo();
            purchaseInfo.setSku(sku);

            listener.onSuccess(PaymentOperation.PURCHASE, purchaseInfo);
        }

        @Override
        public void requestNotValidatedPurchases(NotValidatedPurchasesListener listener) {
            // An empty list tells the caller there is nothing left to validate.
            listener.onSuccess(Collections.<PurchaseInfo>emptyList());
        }

        @Override
        public void restorePayments(PurchasesRestoreListener listener) {
            // Restoring is the one listener call here that always reports failure, with
            // FEATURE_IS_NOT_SUPPORTED_ON_PLATFORM as the code.
            listener.onFailure("DummyBillingApi does not support restoring payments",
                               BillingErrorCode.FEATURE_IS_NOT_SUPPORTED_ON_PLATFORM);
        }

        @Override
        public void updateSubscription(String sourceSkuIdentifier,
                                       String destinationSkuIdentifier,
                                       SubscriptionProrationMode subscriptionProrationMode,
                                       String developerPayload,
                                       final PaymentListener listener) {
            // Reported as a PURCHASE of the destination SKU, with nothing else filled in.
            PurchaseInfo purchaseInfo = new PurchaseInfo();
            purchaseInfo.setSku(destinationSkuIdentifier);

            listener.onSuccess(PaymentOperation.PURCHASE, purchaseInfo);
        }

        @Override
        public String formatPrice(long priceMicro, String locale, String currency) {
            // Callers get null rather than a formatted string, so display code reached through
            // this backend must handle a null price.
            return null;
        }

        @Override
        public void setPendingPurchaseStatusListener(PendingPurchasesStatusListener listener) {
            // Not implemented for Dummy
        }

        @Override
        public void removePendingPurchaseStatusListener(PendingPurchasesStatusListener listener) {
            // Not implemented for Dummy
        }

    }
}
