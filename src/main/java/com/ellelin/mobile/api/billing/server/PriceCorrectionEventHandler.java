package com.ellelin.mobile.api.billing.server;

/**
 * Receives the server's reply to sendGetCorrectedPriceEvent. The corrected price arrives as a
 * String.
 */
public interface PriceCorrectionEventHandler {

    /**
     * Called when event notification or validation failed.
     *
     * @param errorMessage The reason of the failure or event notification error message received from the server.
     */
    void onFailure(String errorMessage);

    /**
     * Called when the validation was successfully done.
     *
     * @param correctedPrice The corrected price received from the server.
     */
    void onSuccess(String correctedPrice);
}
