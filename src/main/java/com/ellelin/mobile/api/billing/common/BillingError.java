/*
 * Holds a readable message paired with a BillingErrorCode that says why a billing operation
 * failed. The result classes in this package treat a non-null instance as failure.
 */
package com.ellelin.mobile.api.billing.common;

import com.ellelin.mobile.api.billing.BillingErrorCode;

public class BillingError {
    private String message;
    private BillingErrorCode code;

    /**
     * Both fields default to an unknown placeholder rather than null.
     */
    public BillingError() {
        message = "UNKNOWN";
        code = BillingErrorCode.UNKNOWN;
    }

    public BillingError(String message, BillingErrorCode code) {
        this.message = message;
        this.code = code;
    }

    public BillingErrorCode getCode() {
        return code;
    }
    public void setCode(BillingErrorCode code) {
        this.code = code;
    }
    public String getMessage() {
        return message;
    }
    public void setMessage(String message) {
        this.message = message;
    }
}
