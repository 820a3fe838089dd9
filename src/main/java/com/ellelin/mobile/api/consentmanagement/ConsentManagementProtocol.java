/*
 * Contract for the consent layer. Setup and reset report through ConsentSetupHandler, and both
 * forms report through OnConsentFormDismissedCallback. The remaining members are plain calls or
 * queries that return at once.
 */
package com.ellelin.mobile.api.consentmanagement;

/**
 * Consent management operations, driven from native code through
 * AndroidConsentManagementProtocol.
 */
public interface ConsentManagementProtocol {
    boolean consentRequiredAtLocation();

    String getAppliedSettingId();

    String getChoicesFor(String templateId);

    boolean getConsentForTemplateId(String templateId);

    String getTcfConsentString();

    void hidePresentedForm();

    boolean isAllVendorsAccepted();

    void resetConsentState(ConsentSetupHandler handler);

    void saveOptOutForCCPA(boolean isOptedOut);

    /**
     * configType decides whether settingsId names a setting or a rule set, and timeoutMillis
     * bounds initialization.
     */
    void setup(ConfigType configType, String settingsId, int timeoutMillis, boolean updateAfterUserInputInit,
               ConsentSetupHandler handler);

    boolean shouldCollectConsent();

    void showConsentForm(boolean showOnFirstLayer, OnConsentFormDismissedCallback callback);

    void showSettingsForm(boolean showOnFirstLayer, OnConsentFormDismissedCallback callback);
}
