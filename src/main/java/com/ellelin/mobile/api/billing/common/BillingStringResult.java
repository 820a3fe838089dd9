/*
 * Pairs a result string with an optional BillingError. Success means the error is null, and the
 * constructors turn a null string into "".
 */
package com.ellelin.mobile.api.billing.common;

import com.ellelin.mobile.api.billing.BillingErrorCode;

public class BillingStringResult {
    private String resultString;
    private BillingError error;

    public BillingStringResult() {
        resultString = "";
        error = null;
    }

    public BillingStringResult(String result, BillingError error) {
        if (result == null) {
            this.resultString = "";
        } else {
            this.resultString = result;
        }
        this.error = error;
    }

    public static BillingStringResult errorStringResult(BillingError billingError) {
        // Stores the given BillingError instance itself rather than a copy, so later changes to it
        // show through getError().
        return new BillingStringResult(null, billingError);
    }
    public static BillingStringResult errorStringResult(String errorMessage, BillingErrorCode errorCode) {
        return new BillingStringResult(null, new BillingError(errorMessage, errorCode));
    }
    public static BillingStringResult successStringResult(String resultString) {
        // A null resultString gives a successful result with an empty string.
        return new BillingStringResult(resultString,null);
    }

    public BillingError getError() {
        return error;
    }
    public String getResultString() {
        return resultString;
    }
    public boolean isSuccessful() {
        return error == null;
    }
    public void setError(BillingError error) {
        this.error = error;
    }
    public void setResultString(String result) {
        // Stores the argument as is, so null can be set here even though the constructors never
        // store it.
        this.resultString = result;
    }
}
