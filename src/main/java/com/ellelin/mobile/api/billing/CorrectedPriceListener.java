/*
 * Receives a corrected price string, or a failure message with its BillingErrorCode.
 */
package com.ellelin.mobile.api.billing;

public interface CorrectedPriceListener {
    void onSuccess(String correctedPrice);

    void onFailure(String message, BillingErrorCode code);
}
