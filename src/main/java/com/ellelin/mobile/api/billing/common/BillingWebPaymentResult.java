/*
 * Immutable outcome of a web payment identified by a payment link id, expressed as three separate
 * flags plus an optional BillingError. Each factory sets at most one flag; error results set none
 * and carry the error instead. isSuccessful() reads the successful flag rather than checking
 * error, so canceled and in-progress results report false without having an error.
 */
package com.ellelin.mobile.api.billing.common;

import com.ellelin.mobile.api.billing.BillingErrorCode;

public class BillingWebPaymentResult {

    private final boolean successful;
    private final boolean canceled;
    private final boolean inProgress;
    private final String paymentLinkId;
    private final BillingError error;

    /**
     * The constructor does not check that the flags agree with each other or with error; the
     * factories below supply the intended combinations.
     */
    public BillingWebPaymentResult(boolean successful, boolean canceled, boolean inProgress, String paymentLinkId, BillingError error) {
        this.successful = successful;
        this.canceled = canceled;
        this.inProgress = inProgress;
        this.paymentLinkId = paymentLinkId;
        this.error = error;
    }
    public static BillingWebPaymentResult canceled(String paymentLinkId) {
        return new BillingWebPaymentResult(false, true, false, paymentLinkId, null);
    }
    public static BillingWebPaymentResult error(String paymentLinkId, BillingError error) {
        return new BillingWebPaymentResult(false, false, false, paymentLinkId, error);
    }
    /**
     * Builds the BillingError from the given message and code.
     */
    public static BillingWebPaymentResult error(String paymentLinkId, String errorMessage, BillingErrorCode errorCode) {
        return new BillingWebPaymentResult(false, false, false, paymentLinkId, new BillingError(errorMessage, errorCode));
    }
    public static BillingWebPaymentResult inProgress(String paymentLinkId) {
        return new BillingWebPaymentResult(false, false, true, paymentLinkId, null);
    }
    public static BillingWebPaymentResult success(String paymentLinkId) {
        return new BillingWebPaymentResult(true, false, false, paymentLinkId, null);
    }

    public BillingError getError() {
        return error;
    }
    public String getPaymentLinkId() {
        return paymentLinkId;
    }
    public boolean isCanceled() {
        return canceled;
    }
    public boolean isInProgress() {
        return inProgress;
    }
    public boolean isSuccessful() {
        return successful;
    }
}
