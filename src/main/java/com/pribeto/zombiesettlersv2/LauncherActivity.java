package com.pribeto.zombiesettlersv2;

import com.ellelin.mobile.api.billing.AndroidBillingProtocol;
import com.ellelin.mobile.api.billing.BillingProtocol;
import com.ellelin.mobile.api.billing.GooglePlayBillingProtocol;

/**
 * The launcher: creates and initialises every bridge the engine calls, then (in BaseActivity)
 * the view and the engine.
 */
public class LauncherActivity extends BaseActivity {
    @Override
    protected void initializeApis() {
        AndroidBillingProtocol.initialize(new AndroidBillingProtocol.Supplier() {
            @Override
            public BillingProtocol get() {
                return new GooglePlayBillingProtocol(LauncherActivity.this);
            }
        });
    }

    @Override
    protected void muteReceiver(boolean value) {
    }
}
