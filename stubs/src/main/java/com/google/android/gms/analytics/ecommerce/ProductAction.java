// Stand-in for Google Analytics for Android (see com.google.android.gms.analytics.GoogleAnalytics):
// the action (e.g. a purchase) of an e-commerce hit.
package com.google.android.gms.analytics.ecommerce;

import java.util.HashMap;
import java.util.Map;

public class ProductAction {
    /**
     * Only the purchase action is defined here; the library also names add, remove, checkout,
     * click, detail and refund actions.
     */
    public static final String ACTION_PURCHASE = "purchase";

    private final Map<String, String> values = new HashMap<>();

    public ProductAction(String action) {
        values.put("&pa", action);
    }

    private ProductAction put(String key, String value) {
        if (value != null) {
            values.put(key, value);
        }
        return this;
    }

    public ProductAction setTransactionId(String id) {
        return put("&ti", id);
    }

    public ProductAction setTransactionAffiliation(String affiliation) {
        return put("&ta", affiliation);
    }

    public ProductAction setTransactionRevenue(double revenue) {
        return put("&tr", Double.toString(revenue));
    }

    public ProductAction setTransactionTax(double tax) {
        return put("&tt", Double.toString(tax));
    }

    public ProductAction setTransactionShipping(double shipping) {
        return put("&ts", Double.toString(shipping));
    }

    public Map<String, String> build() {
        return new HashMap<>(values);
    }
}
