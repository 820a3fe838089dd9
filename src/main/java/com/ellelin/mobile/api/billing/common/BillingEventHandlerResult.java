/*
 * Carries the outcome of handling a billing event: an item id, a result text, pending and
 * should-be-finished flags, and an optional BillingError. Static factories build the common error,
 * pending and success shapes. Success depends only on the error being null, so pending results
 * also count as successful. The full constructor turns null strings into empty strings.
 */
package com.ellelin.mobile.api.billing.common;

import com.ellelin.mobile.api.billing.BillingErrorCode;

public class BillingEventHandlerResult {
    private String itemId;
    private String result;
    private boolean isPending;
    private boolean shouldBeFinished;
    private BillingError error;

    public BillingEventHandlerResult() {
        itemId = "";
        result = "";
        isPending = false;
        shouldBeFinished = false;
        error = null;
    }

    /**
     * A null itemId or result becomes "", so the getters return null only after a setter stores
     * null. The error is stored as given, and null here means success.
     */
    public BillingEventHandlerResult(String itemId, String result, boolean isPending, boolean shouldBeFinished, BillingError error) {
        if (itemId == null) {
            this.itemId = "";
        } else {
            this.itemId = itemId;
        }
        if (result == null) {
            this.result = "";
        } else {
            this.result = result;
        }
        this.isPending = isPending;
        this.shouldBeFinished = shouldBeFinished;
        this.error = error;
    }

    public static BillingEventHandlerResult errorEventHandlerResult(String errorMessage) {
        // The message is used twice: as the result text and inside a new BillingError with code
        // UNKNOWN.
        return new BillingEventHandlerResult(null, errorMessage, false, false, new BillingError(errorMessage, BillingErrorCode.UNKNOWN));
    }
    public static BillingEventHandlerResult errorEventHandlerResult(String errorMessage, boolean shouldBeFinished) {
        return new BillingEventHandlerResult(null, errorMessage, false, shouldBeFinished, new BillingError(errorMessage, BillingErrorCode.UNKNOWN));
    }
    public static BillingEventHandlerResult pendingEventHandlerResult(String pendingMessage) {
        // No error is attached, so isSuccessful() returns true for a pending result; check
        // isPending() first when both matter.
        return new BillingEventHandlerResult(null, pendingMessage, true, false, null);
    }
    public static BillingEventHandlerResult successEventHandlerResult() {
        return new BillingEventHandlerResult("", null, false, false, null);
    }
    public static BillingEventHandlerResult successEventHandlerResult(String successMessage) {
        return new BillingEventHandlerResult(successMessage, null, false, false, null);
    }

    public BillingError getError() {
        return error;
    }
    public String getItemId() {
        return itemId;
    }
    /**
     * getPending and isPending read the same field, as do getShouldBeFinished and
     * isShouldBeFinished.
     */
    public boolean getPending() {
        return isPending;
    }
    public String getResult() {
        return result;
    }
    public boolean getShouldBeFinished() {
        return shouldBeFinished;
    }
    public boolean isPending() {
        return isPending;
    }
    public boolean isShouldBeFinished() {
        return shouldBeFinished;
    }
    public boolean isSuccessful() {
        return error == null;
    }
    public void setError(BillingError error) {
        this.error = error;
    }
    public void setItemId(String itemId) {
        this.itemId = itemId;
    }
    public void setPending(boolean pending) {
        isPending = pending;
    }
    public void setResult(String result) {
        this.result = result;
    }
    public void setShouldBeFinished(boolean finished) {
        this.shouldBeFinished = finished;
    }
}
