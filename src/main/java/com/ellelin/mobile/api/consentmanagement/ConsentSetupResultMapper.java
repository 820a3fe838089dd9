package com.ellelin.mobile.api.consentmanagement;

import kotlin.jvm.functions.Function1;

import unnamed.SetupError;

/**
 * Maps a SetupError to either the setup or the reset error handling, chosen by kind.
 */
public final class ConsentSetupResultMapper implements Function1 {

    public final int kind;
    public final ConsentSetupHandler handler;

    public ConsentSetupResultMapper(ConsentSetupHandler handler, int kind) {
        // 0 routes to onSetupError. Any other value routes to onResetError.
        this.kind = kind;

        this.handler = handler;
    }

    @Override
    public final Object invoke(Object error) {
        switch(kind) {

            case 0:
                return AndroidConsentManagementApi.onSetupError(handler, (SetupError)error);

            default:
                return AndroidConsentManagementApi.onResetError(handler, (SetupError)error);

        }
    }
}
