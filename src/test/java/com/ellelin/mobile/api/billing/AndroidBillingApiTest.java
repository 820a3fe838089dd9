package com.ellelin.mobile.api.billing;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.android.vending.billing.InAppBillingService;
import com.pribeto.zombiesettlersv2.EngineLog;
import com.pribeto.zombiesettlersv2.LauncherActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The old bridge (AndroidBillingApi over IabHelper) against the store stand-in, unpaid and then paid.
 */
@RunWith(RobolectricTestRunner.class)
public class AndroidBillingApiTest {
    private static final String ENGINE = "com.ellelin.mobile.api.billing.";

    @Test
    public void productsAreListedAnUnpaidPurchaseFailsAndAPaidOneIsDeliveredAndConsumed() throws Exception {
        EngineLog.clear();
        LauncherActivity activity = Robolectric.buildActivity(LauncherActivity.class).setup().get();
        InAppBillingService store = InAppBillingService.bind(activity.getPackageName());
        store.reset();
        String key = store.getPublicKey();
        AndroidBillingApi.init();

        AndroidBillingApi.queryInAppDetails(key, new String[]{"gems_100"}, new NativeQueryInfoListener(7));
        assertNotNull(EngineLog.await(ENGINE + "NativeQueryInfoListener.NativeonQueryInAppDetails(7, [gems_100, {"));
        AndroidBillingApi.makePayment(key, "gems_100", "", new NativeBillingListener(8));
        assertNotNull(EngineLog.await(ENGINE + "NativeBillingListener.NativeonFailure(8, Purchase failed!)"));

        store.setPaid(true);
        AndroidBillingApi.makePayment(key, "gems_100", "", new NativeBillingListener(9));
        assertNotNull(EngineLog.await(ENGINE + "NativeBillingListener.NativeonBillingServicePurchaseFinished(9, gems_100, {"));
        assertNotNull(EngineLog.await(ENGINE + "NativeBillingListener.NativeonPurchaseFlowFinished(9, [gems_100, {"));
        assertTrue(store.getPurchases("").isEmpty());
    }
}
