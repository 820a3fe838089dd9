/*
 * Wraps a map of ProductDetails keyed by String, or a BillingError when fetching them failed. The
 * constructor copies the incoming map into a new HashMap, so the result owns a mutable map
 * independent of the caller's; error factories also copy the given error. Success depends only on
 * error being null, so a success may hold an empty map.
 */
package com.ellelin.mobile.api.billing.common;

import com.ellelin.mobile.api.billing.BillingErrorCode;
import com.ellelin.mobile.api.billing.ProductDetails;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public class BillingProductDetailsMapResult {
    private Map<String, ProductDetails> productDetailsMap;
    private BillingError error;

    public BillingProductDetailsMapResult() {
        productDetailsMap = new HashMap<>();
        error = null;
    }

    public BillingProductDetailsMapResult(Map<String, ProductDetails> productDetails, BillingError error) {
        if (productDetails == null) {
            this.productDetailsMap = new HashMap<>();
        } else {
            // Because of the copy, later changes to the caller's map do not appear here. It also
            // means the no-argument success can pass the immutable Collections.EMPTY_MAP without
            // the stored map becoming immutable.
            this.productDetailsMap = new HashMap<>(productDetails);
        }
        this.error = error;
    }

    public static BillingProductDetailsMapResult errorProductDetailsMapResult(BillingError billingError) {
        // Copies message and code into a fresh BillingError; a null billingError throws
        // NullPointerException here.
        return new BillingProductDetailsMapResult(null, new BillingError(billingError.getMessage(), billingError.getCode()));
    }
    public static BillingProductDetailsMapResult errorProductDetailsMapResult(String errorMessage, BillingErrorCode errorCode) {
        return new BillingProductDetailsMapResult(null, new BillingError(errorMessage, errorCode));
    }
    public static BillingProductDetailsMapResult noInternetConnectionProductDetailsMapResult() {
        return errorProductDetailsMapResult("No internet connection", BillingErrorCode.NO_INTERNET_CONNECTION);
    }
    public static BillingProductDetailsMapResult successProductDetailsMapResult() {
        return new BillingProductDetailsMapResult(Collections.EMPTY_MAP, null);
    }
    public static BillingProductDetailsMapResult successProductDetailsMapResult(Map<String, ProductDetails> productDetails) {
        return new BillingProductDetailsMapResult(productDetails,null);
    }

    public BillingError getError() {
        return error;
    }
    public boolean isSuccessful() {
        return error == null;
    }
    public Map<String, ProductDetails> getProductDetailsMap() {
        return productDetailsMap;
    }
    public void setError(BillingError error) {
        this.error = error;
    }
    public void setProductDetailsMap(Map<String, ProductDetails> productDetails) {
        // Unlike the constructor, this stores the given map without copying, so changes to it are
        // shared.
        this.productDetailsMap = productDetails;
    }
}
