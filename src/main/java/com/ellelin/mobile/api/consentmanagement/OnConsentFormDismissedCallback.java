/*
 * Called when a consent or settings form closes, with the state after the user's answer.
 */
package com.ellelin.mobile.api.consentmanagement;

public interface OnConsentFormDismissedCallback {
    void onConsentFormDismissed(boolean shouldCollectConsent, String appliedSettingId, UserInteraction userInteraction);
}
