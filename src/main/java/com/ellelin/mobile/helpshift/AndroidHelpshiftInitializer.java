/*
 * Registers with AndroidHelpShiftApiProtocol a supplier that builds a new HelpShiftSDK around the
 * given activity on each get call; the class cannot be instantiated.
 */
package com.ellelin.mobile.helpshift;

import com.ellelin.mobile.android.BaseActivity;

public final class AndroidHelpshiftInitializer {
    private AndroidHelpshiftInitializer() {
    }

    public static void init(final BaseActivity activity) {
        AndroidHelpShiftApiProtocol.initialize(new AndroidHelpShiftApiProtocol.Supplier() {
            @Override
            public HelpShiftApiProtocol get() {
                return new HelpShiftSDK(activity);
            }
        });
    }
}
