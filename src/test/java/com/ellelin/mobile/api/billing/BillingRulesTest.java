/*
 * Runs BillingApi over GooglePlayBillingProtocol and InAppBillingService, with the network and
 * game server played by inner classes, and records each server validation and listener callback as
 * a string in one ordered list. Each test compares that whole list with the expected sequence
 * right after a call, which works because these callbacks complete before the call returns. The
 * online and validation fields steer network availability and the server's answer per test. The
 * tests cover completion only after validation, a subscription change, failures when unpaid,
 * offline or with nothing to restore, a purchase of the wrong product, and a pending purchase
 * finished later.
 */
package com.ellelin.mobile.api.billing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.android.vending.billing.InAppBillingService;
import com.ellelin.mobile.api.DeviceApi;
import com.ellelin.mobile.api.NetworkApi;
import com.ellelin.mobile.api.billing.internal.operation.PurchaseOperationPaymentListener;
import com.ellelin.mobile.api.billing.server.BillingEventHandler;
import com.ellelin.mobile.api.billing.server.BillingEventsProtocol;
import com.ellelin.mobile.api.billing.server.BillingOperationHandler;
import com.ellelin.mobile.api.billing.server.PaymentValidationListener;
import com.ellelin.mobile.api.billing.server.PriceCorrectionEventHandler;
import com.ellelin.mobile.api.billing.server.StartedEventListener;
import com.ellelin.mobile.api.billing.server.StartedEventOperation;
import com.ellelin.mobile.app.PlatformType;
import com.ellelin.mobile.network.HttpRequest;
import com.ellelin.mobile.network.HttpResponseHandler;
import com.ellelin.mobile.network.NetworkStateListener;

import android.content.Context;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The Java front end's purchase rules (BillingApi and internal/**) over the program's store and the
 * store stand-in, with a game server played by the test.
 */
@RunWith(RobolectricTestRunner.class)
public class BillingRulesTest {
    /** What happened, in order: server events, listener calls. */
    private final List<String> events = new ArrayList<>();
    /**
     * Bound by package name and reset in setup, so each test starts with the store's state
     * cleared.
     */
    private InAppBillingService store;
    private BillingApi billing;
    /**
     * Read by Network.isNetworkAvailable; setting it false makes calls fail as offline.
     */
    private boolean online = true;
    /** The server's answer to a validation: "ok", "refused" or "pending". */
    private String validation = "ok";

    /**
     * Records the operation and product on success, or the operation, "failed" and the code on
     * failure, e.g. "PURCHASE gems" or "PURCHASE failed BILLING_OPERATION_FAILED".
     */
    private final PaymentListener paymentListener = new PaymentListener() {
        @Override
        public void onSuccess(PaymentOperation operation, PurchaseInfo purchaseInfo) {
            events.add(operation + " " + purchaseInfo.getSku());
        }

        @Override
        public void onFailure(PaymentOperation operation, PurchaseInfo purchaseInfo, String message, BillingErrorCode code) {
            events.add(operation + " failed " + code);
        }
    };

    /**
     * Records validation outcomes; the item id passed on success is ignored.
     */
    private final PaymentValidationListener validationListener = new PaymentValidationListener() {
        @Override
        public void onSuccess(PurchaseInfo purchaseInfo, String itemId) {
            events.add("validated " + purchaseInfo.getSku());
        }

        @Override
        public void onPending(PurchaseInfo purchaseInfo) {
            events.add("validation pending " + purchaseInfo.getSku());
        }

        @Override
        public void onFailure(PurchaseInfo purchaseInfo, String message, BillingErrorCode code) {
            events.add("not validated " + code);
        }
    };

    /**
     * Started-payment callbacks do nothing, so they never appear in the event list.
     */
    private final StartedEventListener startedListener = new StartedEventListener() {
        @Override
        public void onSuccess(StartedEventOperation operation) {
        }

        @Override
        public void onFailure(StartedEventOperation operation, String message, BillingErrorCode errorCode) {
        }

        @Override
        public void onCompleted() {
        }
    };

    @Before
    public void initialize() {
        Context context = RuntimeEnvironment.getApplication();
        store = InAppBillingService.bind(context.getPackageName());
        store.reset();
        // An anonymous subclass with no overrides, so every rule tested is BillingApi's own.
        billing = new BillingApi(new GooglePlayBillingProtocol(context)) {
        };
        billing.initialize(new AndroidDevice(), new Network(), new GameServer(), new InitializationListener() {
            @Override
            public void onSuccess() {
                events.add("initialized");
            }

            @Override
            public void onFail(String message, BillingErrorCode code) {
                events.add("initialization failed " + code);
            }
        });
        // Initialization must have reported success before initialize returns; the list is then
        // cleared so each test starts empty.
        assertEquals(Arrays.asList("initialized"), events);
        events.clear();
    }

    @Test
    public void aPaidPurchaseIsCompletedOnlyAfterTheServerValidatesIt() {
        // Both purchases are paid; only the server's answer differs between them.
        store.setPaid(true);

        validation = "refused";
        billing.makePayment(product("gems"), null, null, paymentListener, startedListener, validationListener);
        // A refused validation gives VALIDATION_ERROR and no COMPLETE, so the gems purchase stays
        // in the store.
        assertEquals(Arrays.asList("PURCHASE gems", "server validates gems", "not validated VALIDATION_ERROR"), events);
        assertEquals(1, store.getPurchases("").size());

        events.clear();
        validation = "ok";
        billing.makePayment(product("coins"), null, null, paymentListener, startedListener, validationListener);
        assertEquals(Arrays.asList("PURCHASE coins", "server validates coins", "validated coins", "COMPLETE coins"), events);
        // Still one purchase: gems from the refused run remains, while coins was completed and
        // left the store.
        assertEquals(1, store.getPurchases("").size());
    }

    @Test
    public void aSubscriptionChangeBuysTheNewSubscriptionAndKeepsIt() {
        store.setPaid(true);
        // Buys vip_year in place of vip_month; validation goes through the subscription event, not
        // the plain payment event.
        billing.updateSubscription(product("vip_year"), null, null, "vip_month", paymentListener, startedListener,
                validationListener);
        assertEquals(Arrays.asList("PURCHASE vip_year", "server validates subscription vip_year", "validated vip_year",
                "COMPLETE vip_year"), events);
        // The one purchase left is vip_year, kept after COMPLETE, unlike coins in the test above.
        assertEquals(1, store.getPurchases("").size());
    }

    @Test
    public void unpaidOfflineAndEmptyRestoreFailAndGrantNothing() {
        // The store is unpaid, so the purchase fails with no server validation, and nothing is
        // stored.
        billing.makePayment(product("gems"), null, null, paymentListener, startedListener, validationListener);
        assertEquals(Arrays.asList("PURCHASE failed BILLING_OPERATION_FAILED"), events);
        assertTrue(store.getPurchases("").isEmpty());

        events.clear();
        billing.restorePurchases(new PurchasesRestoreListener() {
            @Override
            public void onSuccess(String base64Receipt, String[] productIds) {
                events.add("restored " + productIds.length);
            }

            @Override
            public void onFailure(String message, BillingErrorCode code) {
                events.add(message + " " + code);
            }
        });
        // With nothing to restore, the listener gets a failure carrying "No transactions found"
        // and NOT_FATAL_ERROR.
        assertEquals(Arrays.asList("No transactions found NOT_FATAL_ERROR"), events);

        events.clear();
        // Offline, the product query fails with NO_INTERNET_CONNECTION instead of returning
        // details.
        online = false;
        billing.getProductsDetails(Arrays.asList("gems"), new ProductsDetailsListener() {
            @Override
            public void onSuccess(List<ProductDetails> productDetails) {
                events.add("details " + productDetails.size());
            }

            @Override
            public void onFailure(String message, BillingErrorCode code) {
                events.add("details failed " + code);
            }
        });
        assertEquals(Arrays.asList("details failed NO_INTERNET_CONNECTION"), events);
    }

    @Test
    public void aPurchaseOfAnotherProductIsNotValidated() {
        PurchaseInfo other = new PurchaseInfo();
        other.setSku("coins");
        // The listener expects gems but is handed a coins purchase. The success is still passed on
        // as "PURCHASE coins", and validation then fails with BILLING_OPERATION_FAILED without the
        // server being called. The operation listener finishes last.
        new PurchaseOperationPaymentListener(new Network(), billing, new GameServer(), "gems", new OperationListener() {
            @Override
            public void onFinished() {
                events.add("finished");
            }
        }, paymentListener, validationListener, null).onSuccess(PaymentOperation.PURCHASE, other);
        assertEquals(Arrays.asList("PURCHASE coins", "not validated BILLING_OPERATION_FAILED", "finished"), events);
    }

    @Test
    public void aPendingPurchaseIsCompletedWhenItsPaymentArrives() {
        final List<String> reported = new ArrayList<>();
        // The pending listener hands back the same payment and validation listeners, so the later
        // completion lands in the same event list; onStatusUpdated records each purchase as
        // pending or done.
        billing.setPendingPurchaseStatusListener(new ClientPendingPurchasesStatusListener() {
            @Override
            public PaymentListener getPaymentListener() {
                return paymentListener;
            }

            @Override
            public PaymentValidationListener getPaymentValidationListener() {
                return validationListener;
            }

            @Override
            public void onStatusUpdated(List<PurchaseInfo> purchases) {
                for (PurchaseInfo purchase : purchases) {
                    reported.add(purchase.getSku() + (purchase.getPending() ? " pending" : " done"));
                }
            }
        });
        store.setPaid(true);
        store.setPending(true);

        billing.makePayment(product("gems"), null, null, paymentListener, startedListener, validationListener);
        // The server sees the pending state and answers pending, so no COMPLETE follows and the
        // purchase stays in the store.
        assertEquals(Arrays.asList("PURCHASE gems", "server validates gems", "validation pending gems"), events);
        assertEquals(1, store.getPurchases("").size());

        events.clear();
        store.completePending("gems");
        // completePending alone runs the flow again, from PURCHASE through COMPLETE; the status
        // listener reports gems as done, and the store is then empty.
        assertEquals(Arrays.asList("PURCHASE gems", "server validates gems", "validated gems", "COMPLETE gems"), events);
        assertEquals(Arrays.asList("gems done"), reported);
        assertTrue(store.getPurchases("").isEmpty());
    }

    /**
     * Only the sku is set; every other field keeps its ProductDetails default.
     */
    private static ProductDetails product(String productId) {
        ProductDetails details = new ProductDetails();
        details.setSku(productId);
        return details;
    }

    private static final class AndroidDevice implements DeviceApi {
        @Override
        public PlatformType getPlatformType() {
            return PlatformType.Android;
        }
    }

    /**
     * Availability follows the online field; HTTP requests throw because none are expected, and
     * subscriptions are ignored.
     */
    private final class Network implements NetworkApi {
        @Override
        public boolean isNetworkAvailable() {
            return online;
        }

        @Override
        public void sendHttpRequest(HttpRequest request, HttpResponseHandler handler) {
            throw new UnsupportedOperationException();
        }

        @Override
        public void subscribe(NetworkStateListener listener) {
        }
    }

    /** The game's server: records payments as started and validates as the test says. */
    private final class GameServer implements BillingEventsProtocol {
        /**
         * Accepts each start event at once without recording it, so no start appears in the
         * expected sequences.
         */
        @Override
        public void sendStartPaymentEvent(String productId, String paymentType, String currencyCode, String price,
                                          BillingOperationHandler operationHandler) {
            operationHandler.onSuccess();
        }

        @Override
        public void sendAndroidMobilePaymentEvent(String purchaseJson, String signature, BillingEventHandler eventHandler) {
            // Pulls the productId value out of the purchase JSON, e.g.
            // {"orderId":"o","productId":"gems"} gives gems; if the key is absent, the whole JSON
            // is left unchanged.
            String productId = purchaseJson.replaceAll(".*\"productId\":\"([^\"]*)\".*", "$1");
            events.add("server validates " + productId);
            // The pending check comes first, so a pending purchase is answered as pending even
            // while validation is "ok", as in the pending test.
            if (purchaseJson.contains("\"purchaseState\":4")) {
                eventHandler.onPendingPurchase("payment pending");
            } else if (validation.equals("ok")) {
                eventHandler.onSuccess(productId);
            } else {
                // Any value other than "ok" refuses, which the tests expect to reach the
                // validation listener as VALIDATION_ERROR.
                eventHandler.onFailure(false, "refused");
            }
        }

        @Override
        public void sendGetCorrectedPriceEvent(String productId, PriceCorrectionEventHandler eventHandler) {
            throw new UnsupportedOperationException();
        }

        /**
         * Removing a started payment also succeeds without being recorded.
         */
        @Override
        public void sendRemoveStartedPaymentEvent(String productId, BillingOperationHandler operationHandler) {
            operationHandler.onSuccess();
        }

        @Override
        public void sendAndroidSubscriptionMobilePaymentEvent(String productId, String purchaseToken,
                                                              BillingEventHandler eventHandler) {
            // Subscriptions always pass validation; the validation field does not apply to them.
            events.add("server validates subscription " + productId);
            eventHandler.onSuccess(productId);
        }

        /**
         * This and the store events below throw, because none of these flows is expected to use
         * them.
         */
        @Override
        public void sendAppleMobilePaymentEvent(String productId, String receiptBase64, BillingEventHandler eventHandler) {
            throw new UnsupportedOperationException();
        }

        @Override
        public void sendHuaweiMobilePaymentEvent(String productId, BillingEventHandler eventHandler) {
            throw new UnsupportedOperationException();
        }

        @Override
        public void sendDummyDesktopMobilePaymentEvent(String productId, BillingEventHandler eventHandler) {
            throw new UnsupportedOperationException();
        }

        @Override
        public void sendAmazonMobilePaymentEvent(String productId, String receipt, BillingEventHandler eventHandler) {
            throw new UnsupportedOperationException();
        }

        @Override
        public void sendAmazonSubscriptionMobilePaymentEvent(String productId, String receipt,
                                                             BillingEventHandler eventHandler) {
            throw new UnsupportedOperationException();
        }

        @Override
        public void sendAppleMobileRestoreEvent(String storeId, List<ProductDetails> listSkus,
                                                BillingOperationHandler eventHandler) {
            throw new UnsupportedOperationException();
        }
    }
}
