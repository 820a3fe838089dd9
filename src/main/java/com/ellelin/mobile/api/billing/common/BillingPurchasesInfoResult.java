/*
 * Holds the list of PurchaseInfo returned by a purchases query, or a BillingError when the query
 * failed. Unlike the product details results, the constructor keeps the caller's list instance
 * instead of copying it, so the caller and this result share one list. Success means error is
 * null; error results carry a fresh empty ArrayList.
 */
package com.ellelin.mobile.api.billing.common;

import com.ellelin.mobile.api.billing.BillingErrorCode;
import com.ellelin.mobile.api.billing.PurchaseInfo;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class BillingPurchasesInfoResult {
    private List<PurchaseInfo> purchasesInfo;
    private BillingError error;

    public BillingPurchasesInfoResult() {
        purchasesInfo = new ArrayList<>();
        error = null;
    }

    public BillingPurchasesInfoResult(List<PurchaseInfo> purchasesInfo, BillingError error) {
        if (purchasesInfo == null) {
            this.purchasesInfo = new ArrayList<>();
        } else {
            // No copy is made, so later changes to the passed list show through
            // getPurchasesInfo().
            this.purchasesInfo = purchasesInfo;
        }
        this.error = error;
    }

    public static BillingPurchasesInfoResult errorPurchasesInfoResult(BillingError billingError) {
        // Copies message and code into a new BillingError, so the stored error is independent of
        // the argument.
        return new BillingPurchasesInfoResult(null, new BillingError(billingError.getMessage(), billingError.getCode()));
    }
    public static BillingPurchasesInfoResult errorPurchasesInfoResult(String errorMessage, BillingErrorCode errorCode) {
        return new BillingPurchasesInfoResult(null, new BillingError(errorMessage, errorCode));
    }
    public static BillingPurchasesInfoResult noInternetConnectionPurchasesInfoResult() {
        return errorPurchasesInfoResult("No internet connection", BillingErrorCode.NO_INTERNET_CONNECTION);
    }
    public static BillingPurchasesInfoResult successPurchasesInfoResult() {
        // Stores Collections.EMPTY_LIST itself, which is immutable, so adding to
        // getPurchasesInfo() on this result throws UnsupportedOperationException.
        return new BillingPurchasesInfoResult(Collections.EMPTY_LIST, null);
    }
    public static BillingPurchasesInfoResult successPurchasesInfoResult(List<PurchaseInfo> purchasesInfo) {
        return new BillingPurchasesInfoResult(purchasesInfo,null);
    }

    public BillingError getError() {
        return error;
    }
    public List<PurchaseInfo> getPurchasesInfo() {
        return purchasesInfo;
    }
    public boolean isSuccessful() {
        return error == null;
    }
    public void setError(BillingError error) {
        this.error = error;
    }
    public void setPurchasesInfo(List<PurchaseInfo> purchasesInfo) {
        this.purchasesInfo = purchasesInfo;
    }
}
