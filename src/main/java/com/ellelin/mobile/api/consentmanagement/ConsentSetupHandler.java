/*
 * Gets either a ConsentError with a message, or the three facts known after a setup or reset
 * succeeds.
 */
package com.ellelin.mobile.api.consentmanagement;

public interface ConsentSetupHandler {
    void onFailure(ConsentError consentError, String message);

    void onSuccess(boolean shouldCollectConsent, boolean consentRequiredAtLocation, String appliedSettingId);
}
