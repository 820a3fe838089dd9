package com.ellelin.mobile.api.billing.server;

/**
 * Result of a payment event sent to the server. On failure, the purchase listener completes the
 * payment only when the Boolean is true.
 */
public interface BillingEventHandler {

    /**
     * Called when event notification or validation failed.
     *
     * @param errorMessage The reason of the failure or event notification error message received from the server.
     */
    void onFailure(Boolean internalRetriesExceeded, String errorMessage);

    /**
     * Called when event notification was pending.
     *
     * @param errorMessage The reason of pending purchase.
     */
    void onPendingPurchase(String errorMessage);

    /**
     * Called when the validation was successfully done.
     *
     * @param successMessage The success message.
     */
    void onSuccess(String successMessage);
}
