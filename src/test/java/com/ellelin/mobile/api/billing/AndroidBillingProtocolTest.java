package com.ellelin.mobile.api.billing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.android.vending.billing.InAppBillingService;
import com.ellelin.mobile.bridge.ObjectMapper;
import com.pribeto.zombiesettlersv2.EngineLog;
import com.pribeto.zombiesettlersv2.LauncherActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.DataInputStream;

@RunWith(RobolectricTestRunner.class)
public class AndroidBillingProtocolTest {
    private static final String ENGINE = "com.ellelin.mobile.api.billing.AndroidBillingProtocol.";

    private InAppBillingService store;
    private int handle;

    @Before
    public void startLauncher() throws Exception {
        EngineLog.clear();
        LauncherActivity activity = Robolectric.buildActivity(LauncherActivity.class).setup().get();
        store = InAppBillingService.bind(activity.getPackageName());
        store.reset();
        handle = AndroidBillingProtocol.link();
        AndroidBillingProtocol.initialize(handle, new byte[]{1}, 1, 2);
        assertNotNull(EngineLog.await(ENGINE + "InnerInitializationListener_onFinished(1, 2, "));
    }

    @After
    public void unlink() {
        AndroidBillingProtocol.unlink(handle);
    }

    @Test
    public void productsAreListedButAnUnpaidPurchaseFails() throws Exception {
        AndroidBillingProtocol.getProductsDetails(handle, BillingBytes.strings("gems_100", "no_ads"), 3, 4);
        DataInputStream details = BillingBytes.payload(EngineLog.await(ENGINE + "ProductsDetailsListener_onFinished(3, 4, "));
        assertFalse(details.readBoolean());
        assertFalse(details.readBoolean());
        assertEquals(2, details.readInt());
        assertEquals("gems_100", BillingBytes.productDetails(details));
        assertEquals("no_ads", BillingBytes.productDetails(details));
        assertNull(BillingBytes.error(details));
        assertEquals("$0.99", AndroidBillingProtocol.formatPrice(handle, 990000, "USD", null));

        AndroidBillingProtocol.makePayment(handle, "gems_100", null, 5, 6);
        DataInputStream payment = BillingBytes.payload(EngineLog.await(ENGINE + "PaymentListener_onPaymentUpdated(5, 6, "));
        assertFalse(payment.readBoolean());
        assertFalse(payment.readBoolean());
        assertEquals(PaymentOperation.PURCHASE.ordinal(), payment.readInt());
        assertEquals("gems_100", BillingBytes.purchaseInfo(payment)[0]);
        ObjectMapper.readString(payment);
        assertEquals("gems_100", ObjectMapper.readString(payment));
        assertFalse(payment.readBoolean());
        ObjectMapper.readString(payment);
        assertEquals(BillingErrorCode.BILLING_OPERATION_FAILED, BillingBytes.error(payment));

        // Nothing was bought, so there is nothing to finish.
        AndroidBillingProtocol.requestNotValidatedPurchases(handle, 7, 8);
        DataInputStream notValidated = BillingBytes.payload(EngineLog.await(ENGINE + "NotValidatedPurchasesListener_onFinished(7, 8, "));
        assertFalse(notValidated.readBoolean());
        assertFalse(notValidated.readBoolean());
        assertEquals(0, notValidated.readInt());
        AndroidBillingProtocol.completePayment(handle, "gems_100", 9, 10);
        DataInputStream complete = BillingBytes.payload(EngineLog.await(ENGINE + "BillingCommonHandler_onFinished(9, 10, "));
        assertFalse(complete.readBoolean());
        assertEquals(BillingErrorCode.BILLING_OPERATION_FAILED, BillingBytes.error(complete));
        assertTrue(store.getPurchases("").isEmpty());
    }

    @Test
    public void aPendingPurchaseIsReportedWhenPaidAndCompletedByItsToken() throws Exception {
        store.setPaid(true);
        store.setPending(true);
        AndroidBillingProtocol.setPendingPurchaseStatusListener(handle, 3, 4);
        AndroidBillingProtocol.makePayment(handle, "gems_100", null, 5, 6);
        DataInputStream payment = BillingBytes.payload(EngineLog.await(ENGINE + "PaymentListener_onPaymentUpdated(5, 6, "));
        payment.readBoolean();
        payment.readBoolean();
        payment.readInt();
        String[] purchase = BillingBytes.purchaseInfo(payment);
        assertEquals("true", purchase[2]);
        AndroidBillingProtocol.completePayment(handle, purchase[1], 7, 8);
        DataInputStream tooEarly = BillingBytes.payload(EngineLog.await(ENGINE + "BillingCommonHandler_onFinished(7, 8, "));
        tooEarly.readBoolean();
        assertEquals(BillingErrorCode.BILLING_OPERATION_FAILED, BillingBytes.error(tooEarly));

        store.completePending("gems_100");
        DataInputStream update = BillingBytes.payload(EngineLog.await(ENGINE + "PendingPurchasesStatusListener_onStatusUpdated(3, 4, "));
        assertFalse(update.readBoolean());
        assertEquals(1, update.readInt());
        assertEquals("false", BillingBytes.purchaseInfo(update)[2]);
        AndroidBillingProtocol.completePayment(handle, purchase[1], 9, 10);
        DataInputStream complete = BillingBytes.payload(EngineLog.await(ENGINE + "BillingCommonHandler_onFinished(9, 10, "));
        complete.readBoolean();
        assertNull(BillingBytes.error(complete));
        assertTrue(store.getPurchases("").isEmpty());
    }
}
