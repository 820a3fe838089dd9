package com.ellelin.mobile.api.billing;

import static org.junit.Assert.assertNotNull;

import com.android.vending.billing.InAppBillingService;
import com.pribeto.zombiesettlersv2.EngineLog;
import com.pribeto.zombiesettlersv2.LauncherActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The old bridge (AndroidBillingApi over IabHelper) against the unpaid store stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class AndroidBillingApiTest {
    private static final String ENGINE = "com.ellelin.mobile.api.billing.";

    @Test
    public void productsAreListedButAnUnpaidPurchaseFails() throws Exception {
        EngineLog.clear();
        LauncherActivity activity = Robolectric.buildActivity(LauncherActivity.class).setup().get();
        InAppBillingService.bind(activity.getPackageName()).reset();
        AndroidBillingApi.init();

        AndroidBillingApi.queryInAppDetails("key", new String[]{"gems_100"}, new NativeQueryInfoListener(7));
        assertNotNull(EngineLog.await(ENGINE + "NativeQueryInfoListener.NativeonQueryInAppDetails(7, [gems_100, {"));
        AndroidBillingApi.makePayment("key", "gems_100", "", new NativeBillingListener(8));
        assertNotNull(EngineLog.await(ENGINE + "NativeBillingListener.NativeonFailure(8, Purchase failed!)"));
    }
}
