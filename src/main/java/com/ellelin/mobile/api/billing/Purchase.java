/*
 * Parses the billing service's purchase JSON once, in the constructor. It keeps the raw text and
 * signature next to the product id and token it pulled out.
 */
package com.ellelin.mobile.api.billing;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A purchase as the billing service reports it: its JSON and the service's signature of it.
 */
public final class Purchase {
    private final String originalJson;
    private final String signature;
    private final String sku;
    private final String token;

    public Purchase(String originalJson, String signature) throws JSONException {
        JSONObject json = new JSONObject(originalJson);
        this.originalJson = originalJson;
        this.signature = signature;
        // getString throws JSONException when productId is missing, so no Purchase is built from
        // such JSON.
        this.sku = json.getString("productId");
        // optString gives an empty string instead of throwing when purchaseToken is absent.
        this.token = json.optString("purchaseToken");
    }

    public String getSku() {
        return sku;
    }

    public String getToken() {
        return token;
    }

    public String getOriginalJson() {
        return originalJson;
    }

    public String getSignature() {
        return signature;
    }
}
