/*
 * Wraps a form request as a Runnable so it can be run later. When run, it passes the stored api,
 * layer flag and callback to either showConsentFormNow or showSettingsFormNow.
 */
package com.ellelin.mobile.api.consentmanagement;

/**
 * Runnable that opens either the consent form or the settings form, chosen by kind.
 */
public final class ConsentFormRunnable implements Runnable {

    public final int kind;
    public final AndroidConsentManagementApi api;
    public final boolean showOnFirstLayer;
    public final OnConsentFormDismissedCallback callback;

    public ConsentFormRunnable(AndroidConsentManagementApi androidConsentManagementApi, boolean showOnFirstLayer, OnConsentFormDismissedCallback onConsentFormDismissedCallback, int kind) {
        this.kind = kind;

        api = androidConsentManagementApi;
        this.showOnFirstLayer = showOnFirstLayer;
        callback = onConsentFormDismissedCallback;
    }

    @Override
    public final void run() {
        // Only 0 selects the consent form. Every other value, not only 1, opens the settings form.
        switch(kind) {

            case 0:
                AndroidConsentManagementApi.showConsentFormNow(api, showOnFirstLayer, callback);
                break;

            default:
                AndroidConsentManagementApi.showSettingsFormNow(api, showOnFirstLayer, callback);
                break;

        }
    }
}
