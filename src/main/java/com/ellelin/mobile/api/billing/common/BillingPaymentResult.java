/*
 * Describes the outcome of one payment step, tagged with the PaymentOperation it came from
 * (purchase, complete or validation). It holds the PurchaseInfo involved, an optional item id and
 * a BillingError that is null on success. There are factories for each operation and outcome;
 * error factories copy the given error into a new BillingError, so later changes to the caller's
 * error do not show here. Product id, transaction id and the pending flag are not stored on this
 * object but read and written through the held PurchaseInfo.
 */
package com.ellelin.mobile.api.billing.common;

import com.ellelin.mobile.api.billing.BillingErrorCode;
import com.ellelin.mobile.api.billing.PaymentOperation;
import com.ellelin.mobile.api.billing.PurchaseInfo;

public class BillingPaymentResult {
    private PaymentOperation operation;
    private PurchaseInfo purchaseInfo;
    private String itemId;
    private BillingError error;

    /**
     * The default instance is a successful purchase with a fresh PurchaseInfo and an empty item
     * id.
     */
    public BillingPaymentResult() {
        operation = PaymentOperation.PURCHASE;
        purchaseInfo = new PurchaseInfo();
        itemId = "";
        error = null;
    }
    /**
     * Each null argument except error gets a default: operation becomes PURCHASE, purchaseInfo a
     * new PurchaseInfo and itemId "". This keeps the delegating getters below from dereferencing
     * null, as long as setPurchaseInfo is not later given null.
     */
    public BillingPaymentResult(PaymentOperation operation, PurchaseInfo purchaseInfo, String itemId, BillingError error) {
        if (operation == null) {
            this.operation = PaymentOperation.PURCHASE;
        } else {
            this.operation = operation;
        }
        if (purchaseInfo == null) {
            this.purchaseInfo = new PurchaseInfo();
        } else {
            this.purchaseInfo = purchaseInfo;
        }
        if (itemId == null) {
            this.itemId = "";
        } else {
            this.itemId = itemId;
        }
        this.error = error;
    }

    public static BillingPaymentResult errorCompletePaymentResult(PurchaseInfo purchaseInfo, BillingError error) {
        // Passing null for error throws NullPointerException, because the copy reads
        // error.getMessage() before construction.
        return new BillingPaymentResult(PaymentOperation.COMPLETE, purchaseInfo, null, new BillingError (error.getMessage(), error.getCode()));
    }
    public static BillingPaymentResult errorCompletePaymentResult(PurchaseInfo purchaseInfo, String message, BillingErrorCode code) {
        return new BillingPaymentResult(PaymentOperation.COMPLETE, purchaseInfo, null, new BillingError (message, code));
    }
    /**
     * Same as the two-argument overload, but also records which item the failure belongs to.
     */
    public static BillingPaymentResult errorCompletePaymentResult(PurchaseInfo purchaseInfo, String itemId, BillingError error) {
        return new BillingPaymentResult(PaymentOperation.COMPLETE, purchaseInfo, itemId, new BillingError (error.getMessage(), error.getCode()));
    }
    public static BillingPaymentResult errorPurchasePaymentResult(PurchaseInfo purchaseInfo, BillingError error) {
        return new BillingPaymentResult(PaymentOperation.PURCHASE, purchaseInfo, null, new BillingError (error.getMessage(), error.getCode()));
    }
    public static BillingPaymentResult errorPurchasePaymentResult(PurchaseInfo purchaseInfo, String message, BillingErrorCode code) {
        return new BillingPaymentResult(PaymentOperation.PURCHASE, purchaseInfo, null, new BillingError (message, code));
    }
    public static BillingPaymentResult errorValidationPaymentResult(PurchaseInfo purchaseInfo, BillingError error) {
        return new BillingPaymentResult(PaymentOperation.VALIDATION, purchaseInfo, null, new BillingError (error.getMessage(), error.getCode()));
    }
    public static BillingPaymentResult errorValidationPaymentResult(PurchaseInfo purchaseInfo, String message, BillingErrorCode code) {
        return new BillingPaymentResult(PaymentOperation.VALIDATION, purchaseInfo, null, new BillingError (message, code));
    }
    public static BillingPaymentResult successCompletePaymentResult(PurchaseInfo purchaseInfo) {
        // The item id is passed as null and so ends up as "".
        return new BillingPaymentResult(PaymentOperation.COMPLETE, purchaseInfo, null, null);
    }
    public static BillingPaymentResult successCompletePaymentResult(PurchaseInfo purchaseInfo, String itemId) {
        return new BillingPaymentResult(PaymentOperation.COMPLETE, purchaseInfo, itemId, null);
    }
    public static BillingPaymentResult successPurchasePaymentResult(PurchaseInfo purchaseInfo) {
        return new BillingPaymentResult(PaymentOperation.PURCHASE, purchaseInfo, null, null);
    }
    public static BillingPaymentResult successPurchasePaymentResult(PurchaseInfo purchaseInfo, String itemId) {
        return new BillingPaymentResult(PaymentOperation.PURCHASE, purchaseInfo, itemId, null);
    }
    public static BillingPaymentResult successValidationPaymentResult(PurchaseInfo purchaseInfo) {
        return new BillingPaymentResult(PaymentOperation.VALIDATION, purchaseInfo, null, null);
    }
    public static BillingPaymentResult successValidationPaymentResult(PurchaseInfo purchaseInfo, String itemId) {
        return new BillingPaymentResult(PaymentOperation.VALIDATION, purchaseInfo, itemId, null);
    }

    public BillingError getError() {
        return error;
    }
    public String getErrorMessage() {
        // isSuccessful() guards the access, so error is dereferenced only when non-null; a success
        // returns null rather than an empty string.
        return isSuccessful() ? null : error.getMessage();
    }
    public String getErrorName() {
        // Returns the enum constant name of the code, for example the string "UNKNOWN" for
        // BillingErrorCode.UNKNOWN.
        return isSuccessful() ? null : error.getCode().name();
    }
    public String getItemId() { return itemId; }
    public PaymentOperation getOperation() {
        return operation;
    }
    /**
     * Delegates to the held PurchaseInfo, so two results sharing one PurchaseInfo see each other's
     * changes.
     */
    public boolean getPending() { return purchaseInfo.getPending(); }
    public String getProductId() {
        return purchaseInfo.getProductId();
    }
    public PurchaseInfo getPurchaseInfo() {
        return purchaseInfo;
    }
    public String getTransactionId() { return purchaseInfo.getTransactionId(); }
    public boolean isPending() {
        return purchaseInfo.getPending();
    }
    public boolean isSuccessful() {
        return error == null;
    }
    public void setError(BillingError error) { this.error = error; }
    public void setItemId(String itemId) { this.itemId = itemId; }
    public void setOperation(PaymentOperation operation) { this.operation = operation; }
    /**
     * Writes through to the PurchaseInfo, changing the object that was passed to the factory or
     * constructor.
     */
    public void setPending(boolean pending) { purchaseInfo.setPending(pending); }
    public void setProductId(String productId) { purchaseInfo.setProductId(productId); }
    public void setPurchaseInfo(PurchaseInfo purchaseInfo) { this.purchaseInfo = purchaseInfo; }
    public void setTransactionId(String transactionId) { purchaseInfo.setTransactionId(transactionId); }
}
