package com.ellelin.mobile.api.billing;

import com.ellelin.mobile.api.billing.common.BillingPurchasesInfoResult;

import java.util.List;

/**
 * Purchases the store holds that were not completed yet. The bridge implements onFinished, the
 * Java front end onSuccess/onFailure; each form is passed on to the other.
 */
public interface NotValidatedPurchasesListener {
    default void onFinished(BillingPurchasesInfoResult result) {
        if (result.isSuccessful()) {
            onSuccess(result.getPurchasesInfo());
        } else {
            onFailure(result.getError().getMessage(), result.getError().getCode());
        }
    }

    default void onSuccess(List<PurchaseInfo> purchases) {
        onFinished(BillingPurchasesInfoResult.successPurchasesInfoResult(purchases));
    }

    default void onFailure(String message, BillingErrorCode code) {
        onFinished(BillingPurchasesInfoResult.errorPurchasesInfoResult(message, code));
    }
}
