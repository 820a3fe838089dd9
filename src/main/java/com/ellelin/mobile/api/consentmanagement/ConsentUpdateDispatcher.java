/*
 * Runs when a consent update finishes and forwards to onFormConsentsUpdated for kind 0, or to
 * onSetupConsentsUpdated for any other kind. It passes along the api, callback and data captured
 * at construction.
 */
package com.ellelin.mobile.api.consentmanagement;

import com.usercentrics.sdk.UsercentricsReadyStatus;

import unnamed.FormResponse;

/**
 * One listener class for two completion paths, selected by kind.
 */
public final class ConsentUpdateDispatcher implements AndroidConsentManagementApi.FinishUpdateConsentsListener {

    public final int kind;
    public final AndroidConsentManagementApi api;
    /**
     * callback and data are untyped. Kind 0 expects an OnConsentFormDismissedCallback with a
     * FormResponse, and other kinds expect a ConsentSetupHandler with a UsercentricsReadyStatus.
     * They are cast only when the update finishes.
     */
    public final Object callback;
    public final Object data;

    public ConsentUpdateDispatcher(AndroidConsentManagementApi androidConsentManagementApi, Object resolvedCallback, Object carrierData, int kind) {
        this.kind = kind;

        api = androidConsentManagementApi;
        callback = resolvedCallback;
        data = carrierData;
    }

    @Override
    public final void onFinishUpdateConsents() {
        switch(kind) {

            case 0:
                AndroidConsentManagementApi.onFormConsentsUpdated(api, (OnConsentFormDismissedCallback)callback, (FormResponse)data);
                break;

            default:
                AndroidConsentManagementApi.onSetupConsentsUpdated(api, (ConsentSetupHandler)callback, (UsercentricsReadyStatus)data);
                break;

        }
    }
}
