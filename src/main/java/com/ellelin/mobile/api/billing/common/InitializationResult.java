/*
 * Outcome of billing initialization: the ProductDetails loaded and the PurchaseInfo entries for
 * payments processed during it, or a BillingError. The private constructor forces creation through
 * the static factories and copies both lists into new ArrayLists. The fields are final, so an
 * instance cannot be repointed, but the lists stay mutable through the getters. Error results
 * carry two empty lists.
 */
package com.ellelin.mobile.api.billing.common;

import com.ellelin.mobile.api.billing.BillingErrorCode;
import com.ellelin.mobile.api.billing.ProductDetails;
import com.ellelin.mobile.api.billing.PurchaseInfo;

import java.util.ArrayList;
import java.util.List;

public class InitializationResult {

    private final List<ProductDetails> productDetails;
    private final List<PurchaseInfo> processedPayments;
    private final BillingError error;

    /**
     * Null lists become empty lists, so the getters never return null.
     */
    private InitializationResult(List<ProductDetails> productDetails, List<PurchaseInfo> processedPayments, BillingError error) {
        if (productDetails == null) {
            this.productDetails = new ArrayList<>();
        } else {
            this.productDetails = new ArrayList<>(productDetails);
        }
        if (processedPayments == null) {
            this.processedPayments = new ArrayList<>();
        } else {
            this.processedPayments = new ArrayList<>(processedPayments);
        }
        this.error = error;
    }
    public static InitializationResult errorInitializationResult(BillingError billingError) {
        // Copies the given error's message and code; a null billingError throws
        // NullPointerException.
        return new InitializationResult(null, null, new BillingError(billingError.getMessage(), billingError.getCode()));
    }
    public static InitializationResult errorInitializationResult(String errorMessage, BillingErrorCode errorCode) {
        return new InitializationResult(null, null, new BillingError(errorMessage, errorCode));
    }
    public static InitializationResult noInternetConnectionInitializationResult() {
        return errorInitializationResult("No internet connection", BillingErrorCode.NO_INTERNET_CONNECTION);
    }
    public static InitializationResult successInitializationResult(List<ProductDetails> productDetails, List<PurchaseInfo> processedPayments) {
        // Success depends only on the null error, so empty lists still count as successful.
        return new InitializationResult(productDetails,processedPayments,null);
    }

    public BillingError getError() {
        return error;
    }
    public List<PurchaseInfo> getProcessedPayments() {
        return processedPayments;
    }
    public List<ProductDetails> getProductDetails() {
        return productDetails;
    }
    public boolean isSuccessful() {
        return error == null;
    }
}
