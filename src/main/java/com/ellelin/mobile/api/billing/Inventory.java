/*
 * Holds two maps keyed by product id, one of ProductDetails and one of Purchase. Package-private
 * adders fill them and public getters read them. A second entry with the same id replaces the
 * first, and the getters return null for an id that was never added.
 */
package com.ellelin.mobile.api.billing;

import java.util.HashMap;
import java.util.Map;

/**
 * What a query of the billing service found: product details and owned purchases by product id.
 */
public final class Inventory {
    private final Map<String, ProductDetails> details = new HashMap<>();
    private final Map<String, Purchase> purchases = new HashMap<>();

    void addSkuDetails(ProductDetails productDetails) {
        details.put(productDetails.getSku(), productDetails);
    }

    void addPurchase(Purchase purchase) {
        purchases.put(purchase.getSku(), purchase);
    }

    public boolean hasDetails(String sku) {
        return details.containsKey(sku);
    }

    public ProductDetails getSkuDetails(String sku) {
        return details.get(sku);
    }

    public boolean hasPurchase(String sku) {
        return purchases.containsKey(sku);
    }

    public Purchase getPurchase(String sku) {
        return purchases.get(sku);
    }
}
