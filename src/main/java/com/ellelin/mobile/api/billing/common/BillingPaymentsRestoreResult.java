/*
 * Result of restoring payments: a receipt string and a transaction id, or a BillingError when the
 * restore failed. Success means only that error is null. The two emptiness checks let callers tell
 * a successful restore that returned no receipt or transaction apart from one that did.
 */
package com.ellelin.mobile.api.billing.common;

import com.ellelin.mobile.api.billing.BillingErrorCode;

public class BillingPaymentsRestoreResult {
    private String base64Receipt;
    private String transactionId;
    private BillingError error;

    public BillingPaymentsRestoreResult() {
        this.base64Receipt = "";
        this.transactionId = "";
        this.error = null;
    }

    /**
     * A null receipt or transaction id becomes "", so the emptiness checks below return true for
     * it.
     */
    public BillingPaymentsRestoreResult(String base64Receipt, String transactionId, BillingError error) {
        if (base64Receipt == null) {
            this.base64Receipt = "";
        } else {
            this.base64Receipt = base64Receipt;
        }
        if (transactionId == null) {
            this.transactionId = "";
        } else {
            this.transactionId = transactionId;
        }
        this.error = error;
    }

    public static BillingPaymentsRestoreResult errorPaymentsRestoreResult(String errorMessage, BillingErrorCode errorCode) {
        // Error results carry an empty receipt and an empty transaction id.
        return new BillingPaymentsRestoreResult("", "", new BillingError(errorMessage, errorCode));
    }
    public static BillingPaymentsRestoreResult noInternetConnectionPaymentsRestoreResult() {
        // Shortcut with a fixed message and the NO_INTERNET_CONNECTION code.
        return errorPaymentsRestoreResult("No internet connection", BillingErrorCode.NO_INTERNET_CONNECTION);
    }
    public static BillingPaymentsRestoreResult successPaymentsRestoreResult(String base64Receipt, String transactionId) {
        return new BillingPaymentsRestoreResult(base64Receipt, transactionId,null);
    }

    public String getBase64Receipt() {
        return base64Receipt;
    }
    public BillingError getError() {
        return error;
    }
    public String getTransactionId() {
        return transactionId;
    }
    /**
     * The null test only matters after setBase64Receipt(null), since the constructors never store
     * null.
     */
    public boolean isBase64ReceiptNullOrEmpty() {
        return base64Receipt == null || base64Receipt.isEmpty();
    }
    public boolean isSuccessful() {
        return error == null;
    }
    /**
     * Same null-or-empty test as for the receipt, applied to the transaction id.
     */
    public boolean isTransactionIdEmpty() {
        return transactionId == null || transactionId.isEmpty();
    }
    public void setBase64Receipt(String base64Receipt) {
        this.base64Receipt = base64Receipt;
    }
    public void setError(BillingError error) {
        this.error = error;
    }
    public void setTransactionId(String transactionId) {
        this.transactionId = transactionId;
    }
}
