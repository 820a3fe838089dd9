// Stand-in for Google Analytics for Android (see com.google.android.gms.analytics.GoogleAnalytics):
// a product of an e-commerce hit.
package com.google.android.gms.analytics.ecommerce;

import java.util.HashMap;
import java.util.Map;

/**
 * The library's Product also sets brand, variant, position, coupon and custom dimensions, which
 * this stub lacks.
 */
public class Product {
    private final Map<String, String> values = new HashMap<>();

    private Product put(String key, String value) {
        if (value != null) {
            values.put(key, value);
        }
        return this;
    }

    public Product setId(String id) {
        return put("id", id);
    }

    public Product setName(String name) {
        return put("nm", name);
    }

    public Product setCategory(String category) {
        return put("ca", category);
    }

    public Product setPrice(double price) {
        return put("pr", Double.toString(price));
    }

    public Product setQuantity(int quantity) {
        return put("qt", Integer.toString(quantity));
    }

    public Map<String, String> build(String prefix) {
        Map<String, String> result = new HashMap<>();
        for (Map.Entry<String, String> entry : values.entrySet()) {
            result.put(prefix + entry.getKey(), entry.getValue());
        }
        return result;
    }
}
