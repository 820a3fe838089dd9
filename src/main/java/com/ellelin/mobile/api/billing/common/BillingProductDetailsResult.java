/*
 * Holds a list of ProductDetails, or a BillingError saying why they could not be obtained. The
 * constructor copies any given list into a new ArrayList, while setProductDetails stores the
 * caller's list as is; error factories copy the error they receive. Success means error is null,
 * and an error result carries an empty list rather than null.
 */
package com.ellelin.mobile.api.billing.common;

import com.ellelin.mobile.api.billing.BillingErrorCode;
import com.ellelin.mobile.api.billing.ProductDetails;

import java.util.ArrayList;
import java.util.List;

public class BillingProductDetailsResult {
    private List<ProductDetails> productDetails;
    private BillingError error;

    public BillingProductDetailsResult() {
        productDetails = new ArrayList<>();
        error = null;
    }

    public BillingProductDetailsResult(List<ProductDetails> productDetails, BillingError error) {
        if (productDetails == null) {
            this.productDetails = new ArrayList<>();
        } else {
            // The copy means a caller changing its list afterwards does not change this result,
            // and an unmodifiable input still gives a modifiable stored list.
            this.productDetails = new ArrayList<>(productDetails);
        }
        this.error = error;
    }

    public static BillingProductDetailsResult errorProductDetailsResult(BillingError billingError) {
        // Reads billingError's message and code, so a null input throws NullPointerException.
        return new BillingProductDetailsResult(null, new BillingError(billingError.getMessage(), billingError.getCode()));
    }
    public static BillingProductDetailsResult errorProductDetailsResult(String errorMessage, BillingErrorCode errorCode) {
        return new BillingProductDetailsResult(null, new BillingError(errorMessage, errorCode));
    }
    public static BillingProductDetailsResult noInternetConnectionProductDetailsResult() {
        // Fixed message with the NO_INTERNET_CONNECTION code.
        return errorProductDetailsResult("No internet connection", BillingErrorCode.NO_INTERNET_CONNECTION);
    }
    public static BillingProductDetailsResult successProductDetailsResult(List<ProductDetails> productDetails) {
        return new BillingProductDetailsResult(productDetails,null);
    }

    public BillingError getError() {
        return error;
    }
    public List<ProductDetails> getProductDetails() {
        return productDetails;
    }
    public boolean isSuccessful() {
        return error == null;
    }
    public void setError(BillingError error) {
        this.error = error;
    }
    public void setProductDetails(List<ProductDetails> productDetails) {
        this.productDetails = productDetails;
    }
}
