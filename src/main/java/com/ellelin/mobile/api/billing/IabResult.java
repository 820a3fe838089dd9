/*
 * Immutable pair of a billing-service response code and a log message, judged against
 * InAppBillingService.RESULT_OK to tell success from failure.
 */
package com.ellelin.mobile.api.billing;

import com.android.vending.billing.InAppBillingService;

/**
 * The billing service's response code to one IabHelper call, with a message for logs.
 */
public final class IabResult {
    private final int response;
    private final String message;

    public IabResult(int response, String message) {
        this.response = response;
        this.message = message;
    }

    public int getResponse() {
        return response;
    }

    public String getMessage() {
        return message;
    }

    public boolean isSuccess() {
        // RESULT_OK is the only success; every other code, including unknown ones, makes isFailure
        // true.
        return response == InAppBillingService.RESULT_OK;
    }

    public boolean isFailure() {
        return !isSuccess();
    }

    @Override
    public String toString() {
        return "IabResult: " + message + " (response: " + response + ")";
    }
}
