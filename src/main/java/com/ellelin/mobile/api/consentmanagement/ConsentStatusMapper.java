/*
 * Adapts three of AndroidConsentManagementApi's result handlers to a single Kotlin Function1. kind
 * picks the handler, and both the stored callback and the incoming result are cast to the types
 * that handler takes.
 */
package com.ellelin.mobile.api.consentmanagement;

import com.usercentrics.sdk.UsercentricsReadyStatus;

import kotlin.jvm.functions.Function1;

import unnamed.FormResponse;

/**
 * Maps a result to setup ready, reset ready or form result handling, chosen by kind.
 */
public final class ConsentStatusMapper implements Function1 {

    public final int kind;
    public final AndroidConsentManagementApi api;
    /**
     * Typed as Object because it holds a ConsentSetupHandler for kinds 0 and 1 and an
     * OnConsentFormDismissedCallback for any other kind. A mismatch with kind shows up as a
     * ClassCastException in invoke.
     */
    public final Object callback;

    public ConsentStatusMapper(AndroidConsentManagementApi androidConsentManagementApi, Object resolvedCallback, int kind) {
        this.kind = kind;

        api = androidConsentManagementApi;
        callback = resolvedCallback;
    }

    @Override
    public final Object invoke(Object result) {
        // Returns whatever the chosen handler returns. result must be a UsercentricsReadyStatus
        // for kinds 0 and 1, and a FormResponse for any other kind.
        switch(kind) {

            case 0:
                return AndroidConsentManagementApi.onSetupReady(api, (ConsentSetupHandler)callback, (UsercentricsReadyStatus)result);

            case 1:
                return AndroidConsentManagementApi.onResetReady(api, (ConsentSetupHandler)callback, (UsercentricsReadyStatus)result);

            default:
                return AndroidConsentManagementApi.onConsentFormResult(api, (OnConsentFormDismissedCallback)callback, (FormResponse)result);

        }
    }
}
