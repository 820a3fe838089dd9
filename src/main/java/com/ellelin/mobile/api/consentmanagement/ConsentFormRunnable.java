package com.ellelin.mobile.api.consentmanagement;

/**
 * Runnable that opens either the consent form or the settings form, chosen by switching_field.
 */
public final class ConsentFormRunnable implements Runnable {

    public final /* synthetic */ int switching_field;
    public final AndroidConsentManagementApi api;
    public final boolean showOnFirstLayer;
    public final OnConsentFormDismissedCallback callback;

    // synthetic part of the compiler
    public ConsentFormRunnable(AndroidConsentManagementApi androidConsentManagementApi, boolean z, OnConsentFormDismissedCallback onConsentFormDismissedCallback, int switching_field) {
        // 0 shows the consent form. Any other value shows the settings form. Both get the same
        // showOnFirstLayer and callback.
        this.switching_field = switching_field;

        api = androidConsentManagementApi;
        showOnFirstLayer = z;
        callback = onConsentFormDismissedCallback;
    }

    // synthetic part of the compiler
    @Override
    public final void run() {
        // synthetic part of the compiler
        switch(switching_field) {

            case 0:
                AndroidConsentManagementApi.showConsentFormNow(api, showOnFirstLayer, callback);
                break;

            default:
                AndroidConsentManagementApi.showSettingsFormNow(api, showOnFirstLayer, callback);
                break;

        }
    }
}
