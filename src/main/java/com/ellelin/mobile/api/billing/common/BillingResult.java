/*
 * Minimal outcome holder with only a BillingError, where null means success and anything else
 * means failure.
 */
package com.ellelin.mobile.api.billing.common;

import com.ellelin.mobile.api.billing.BillingErrorCode;

public class BillingResult {
    private BillingError error;

    public BillingResult() {
        error = null;
    }

    public BillingResult(BillingError error) {
        this.error = error;
    }

    public static BillingResult dummyResult() {
        // Always a failure: isSuccessful() is false for this result, which has code UNKNOWN and a
        // fixed message.
        return new BillingResult(new BillingError("Dummy realisation", BillingErrorCode.UNKNOWN));
    }

    public static BillingResult errorResult(BillingError billingError) {
        // Copies message and code into a new BillingError, so later changes to the argument do not
        // affect this result.
        return new BillingResult(new BillingError(billingError.getMessage(), billingError.getCode()));
    }
    public static BillingResult errorResult(String errorMessage, BillingErrorCode errorCode) {
        return new BillingResult(new BillingError(errorMessage, errorCode));
    }
    public static BillingResult noInternetConnectionResult() {
        // Fixed message with the NO_INTERNET_CONNECTION code.
        return errorResult("No internet connection", BillingErrorCode.NO_INTERNET_CONNECTION);
    }
    public static BillingResult successResult() {
        return new BillingResult(null);
    }

    public BillingError getError() {
        return error;
    }
    public boolean isSuccessful() {
        return error == null;
    }
    public void setError(BillingError error) {
        this.error = error;
    }
}
