/*
 * Fixes the Api capability check so every subclass answers only for HelpShiftApi itself.
 */
package com.ellelin.mobile.helpshift;

import com.ellelin.mobile.api.Api;

public abstract class HelpShiftApi implements Api, HelpShiftApiProtocol {
    @Override
    public final <T extends Api> boolean haveSupport(Class<T> api) {
        return api == HelpShiftApi.class;
    }
}
