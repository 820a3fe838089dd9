package com.ellelin.mobile.api.billing;

import com.ellelin.mobile.api.billing.common.BillingProductDetailsResult;

import java.util.List;

/**
 * Product details. The bridge implements onFinished, the Java front end onSuccess/onFailure; each
 * form is passed on to the other.
 */
public interface ProductsDetailsListener {
    default void onFinished(BillingProductDetailsResult result) {
        if (result.isSuccessful()) {
            onSuccess(result.getProductDetails());
        } else {
            onFailure(result.getError().getMessage(), result.getError().getCode());
        }
    }

    default void onSuccess(List<ProductDetails> productDetails) {
        onFinished(BillingProductDetailsResult.successProductDetailsResult(productDetails));
    }

    default void onFailure(String message, BillingErrorCode code) {
        onFinished(BillingProductDetailsResult.errorProductDetailsResult(message, code));
    }
}
