package com.ellelin.mobile.api.billing;

import com.ellelin.mobile.api.billing.common.BillingProductDetailsMapResult;

import java.util.Map;

/**
 * Active subscriptions by product id. The bridge implements onFinished, the Java front end
 * onSuccess/onFailure; each form is passed on to the other.
 */
public interface ActiveSubscriptionsListener {
    default void onFinished(BillingProductDetailsMapResult result) {
        if (result.isSuccessful()) {
            onSuccess(result.getProductDetailsMap());
        } else {
            onFailure(result.getError().getMessage(), result.getError().getCode());
        }
    }

    default void onSuccess(Map<String, ProductDetails> subscriptions) {
        onFinished(BillingProductDetailsMapResult.successProductDetailsMapResult(subscriptions));
    }

    default void onFailure(String message, BillingErrorCode code) {
        onFinished(BillingProductDetailsMapResult.errorProductDetailsMapResult(message, code));
    }
}
