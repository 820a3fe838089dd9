/*
 * Drives the Play Store's InAppBillingService synchronously. initialize binds the service and
 * registers one purchases-updated listener, and each later call that reaches the service first
 * checks that one is bound, then queries it and turns the JSON strings it returns into
 * ProductDetails or PurchaseInfo. Restores, the not-validated list and active subscriptions are
 * all built from the owned-purchase list, while completion and acknowledgement first find one
 * owned entry by token, product id or order id. Updates pushed by the service are parsed and
 * passed to every registered pending-purchases listener.
 */
package com.ellelin.mobile.api.billing;

import android.content.Context;

import com.android.vending.billing.InAppBillingService;
import com.ellelin.mobile.api.billing.common.BillingCommonHandler;
import com.ellelin.mobile.api.billing.common.BillingResult;
import com.ellelin.mobile.api.billing.common.BillingStringResult;
import com.ellelin.mobile.api.billing.server.BillingOperationHandler;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Currency;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * The game's store on Android: the Play Store's in-app billing service. Results are reported on
 * the calling thread, before the call returns. A purchase is only handed over here; it is finished
 * by completePayment once the caller has validated it.
 */
public final class GooglePlayBillingProtocol implements BillingProtocol {
    /**
     * Type values passed to the service to tell one-time products from subscriptions;
     * toPurchaseInfo also compares a purchase's type field against TYPE_SUBSCRIPTION.
     */
    private static final String TYPE_IN_APP = "inapp";
    private static final String TYPE_SUBSCRIPTION = "subs";

    private final String packageName;
    /**
     * Null until initialize succeeds; each method that reaches the service checks it first,
     * directly or through findOwned.
     */
    private InAppBillingService service;
    /**
     * Filled by setPendingPurchaseStatusListener; a listener added twice is kept twice, and remove
     * takes out only its first occurrence.
     */
    private final List<PendingPurchasesStatusListener> pendingListeners = new ArrayList<>();
    /**
     * Data and signatures are paired by index, so the service is expected to send lists of equal
     * length; each update is parsed once and the same list goes to every listener.
     */
    private final InAppBillingService.PurchasesUpdatedListener purchasesUpdatedListener =
            new InAppBillingService.PurchasesUpdatedListener() {
                @Override
                public void onPurchasesUpdated(List<String> purchaseData, List<String> signatures) {
                    List<PurchaseInfo> purchases = new ArrayList<>();
                    for (int i = 0; i < purchaseData.size(); i++) {
                        purchases.add(toPurchaseInfo(purchaseData.get(i), signatures.get(i)));
                    }
                    // Iterates over a copy so a listener can add or remove listeners from inside
                    // onStatusUpdated without a ConcurrentModificationException.
                    for (PendingPurchasesStatusListener listener : new ArrayList<>(pendingListeners)) {
                        listener.onStatusUpdated(purchases);
                    }
                }
            };

    /**
     * Only the package name is kept; no service is bound until initialize.
     */
    public GooglePlayBillingProtocol(Context context) {
        this.packageName = context.getPackageName();
    }

    @Override
    public void initialize(InitializationListener listener) {
        // Binds a new service on every call; when the support check fails the method returns
        // before assigning it, so a previously bound service stays in place.
        InAppBillingService billingService = InAppBillingService.bind(packageName);
        if (billingService.isBillingSupported(packageName, TYPE_IN_APP) != InAppBillingService.RESULT_OK) {
            listener.onFail("Billing is not supported", BillingErrorCode.FEATURE_IS_NOT_SUPPORTED_ON_PLATFORM);
            return;
        }
        // The updates listener is registered only when no service was bound before, that is on the
        // first successful initialize; later calls replace service without registering it again.
        if (service == null) {
            billingService.addPurchasesUpdatedListener(purchasesUpdatedListener);
        }
        service = billingService;
        listener.onSuccess();
    }

    @Override
    public void getProductsDetails(String[] productIds, ProductsDetailsListener listener) {
        if (service == null) {
            listener.onFailure("Billing is not initialized", BillingErrorCode.BILLING_OPERATION_FAILED);
            return;
        }
        // Ids the store does not describe, or describes with unparsable JSON, are simply absent
        // from the list; the call still succeeds.
        listener.onSuccess(productDetails(productIds));
    }

    @Override
    public void makePayment(String productId, String offer, PaymentListener listener) {
        buy(productId, TYPE_IN_APP, offer, listener);
    }

    @Override
    public void updateSubscription(String oldProductId, String newProductId, SubscriptionProrationMode prorationMode,
                                   String offer, PaymentListener listener) {
        // Same purchase path as makePayment but with the subscription type, reported as
        // PaymentOperation.PURCHASE.
        buy(newProductId, TYPE_SUBSCRIPTION, offer, listener);
    }

    private void buy(String productId, String type, String offer, PaymentListener listener) {
        // Carries only the product id and is what every failure reports, since no purchase data
        // exists then; success reports the purchase parsed from the response instead.
        PurchaseInfo requested = new PurchaseInfo();
        requested.setProductId(productId);
        if (service == null) {
            listener.onFailure(PaymentOperation.PURCHASE, requested, "Billing is not initialized",
                    BillingErrorCode.BILLING_OPERATION_FAILED);
            return;
        }
        InAppBillingService.Response response = service.buy(packageName, productId, type, offer);
        // RESULT_OK leads to onSuccess and user cancel to USER_CANCELED; already owned and any
        // other code give BILLING_OPERATION_FAILED, the default branch appending the raw code, so
        // code n yields "Purchase failed: n".
        switch (response.code) {
            case InAppBillingService.RESULT_OK:
                listener.onSuccess(PaymentOperation.PURCHASE, toPurchaseInfo(response.purchaseData, response.signature));
                return;
            case InAppBillingService.RESULT_USER_CANCELED:
                listener.onFailure(PaymentOperation.PURCHASE, requested, "Purchase canceled", BillingErrorCode.USER_CANCELED);
                return;
            case InAppBillingService.RESULT_ITEM_ALREADY_OWNED:
                listener.onFailure(PaymentOperation.PURCHASE, requested, "Item already owned",
                        BillingErrorCode.BILLING_OPERATION_FAILED);
                return;
            default:
                listener.onFailure(PaymentOperation.PURCHASE, requested, "Purchase failed: " + response.code,
                        BillingErrorCode.BILLING_OPERATION_FAILED);
        }
    }

    /**
     * Consumes an in-app purchase, named by its purchase token (the engine) or product id
     * (BillingApi).
     */
    @Override
    public void completePayment(String purchase, BillingOperationHandler handler) {
        // findOwned also returns null when no service is bound, so an uninitialized protocol
        // reports this same failure rather than throwing.
        PurchaseInfo owned = findOwned(purchase);
        if (owned == null) {
            handler.onFailure("No purchase to complete: " + purchase, BillingErrorCode.BILLING_OPERATION_FAILED);
            return;
        }
        // A subscription stays owned while it runs, so it is acknowledged instead of consumed.
        int code = owned.getSubscription()
                ? service.acknowledgePurchase(packageName, owned.getPurchaseToken())
                : service.consumePurchase(packageName, owned.getPurchaseToken());
        // Any code other than RESULT_OK fails with the raw code in the message; the purchase then
        // stays owned and can be completed again later.
        if (code != InAppBillingService.RESULT_OK) {
            handler.onFailure("Completion failed: " + code, BillingErrorCode.BILLING_OPERATION_FAILED);
            return;
        }
        handler.onSuccess();
    }

    /**
     * Confirms a kept purchase (a subscription), named by its transaction id or purchase token.
     */
    @Override
    public void acknowledgePayment(String transactionId, BillingCommonHandler handler) {
        // Unlike completePayment, this always acknowledges, whether the matched purchase is in-app
        // or a subscription, and reports through onFinished with a BillingResult.
        PurchaseInfo owned = findOwned(transactionId);
        if (owned == null) {
            handler.onFinished(BillingResult.errorResult("No purchase to acknowledge: " + transactionId,
                    BillingErrorCode.BILLING_OPERATION_FAILED));
            return;
        }
        int code = service.acknowledgePurchase(packageName, owned.getPurchaseToken());
        if (code != InAppBillingService.RESULT_OK) {
            handler.onFinished(BillingResult.errorResult("Acknowledge failed: " + code, BillingErrorCode.BILLING_OPERATION_FAILED));
            return;
        }
        handler.onFinished(BillingResult.successResult());
    }

    @Override
    public void requestBillingLocation(BillingLocationCallback callback) {
        if (service == null) {
            callback.onFinished(BillingStringResult.errorStringResult("Billing is not initialized",
                    BillingErrorCode.BILLING_OPERATION_FAILED));
            return;
        }
        // Whatever string the service returns is reported as a success.
        callback.onFinished(BillingStringResult.successStringResult(service.getBillingCountry(packageName)));
    }

    @Override
    public boolean isRestorePaymentsAvailable() {
        return true;
    }

    @Override
    public void restorePayments(PurchasesRestoreListener listener) {
        if (service == null) {
            listener.onFailure("Billing is not initialized", BillingErrorCode.BILLING_OPERATION_FAILED);
            return;
        }
        // Reports the product id of each owned purchase, pending ones and subscriptions included,
        // with an empty string as the receipt; a purchase whose data failed to parse contributes a
        // null id.
        List<PurchaseInfo> purchases = ownedPurchases();
        String[] productIds = new String[purchases.size()];
        for (int i = 0; i < productIds.length; i++) {
            productIds[i] = purchases.get(i).getProductId();
        }
        listener.onSuccess("", productIds);
    }

    @Override
    public void requestNotValidatedPurchases(NotValidatedPurchasesListener listener) {
        if (service == null) {
            listener.onFailure("Billing is not initialized", BillingErrorCode.BILLING_OPERATION_FAILED);
            return;
        }
        // Every owned purchase is reported, since no record of which were already validated is
        // kept here.
        listener.onSuccess(ownedPurchases());
    }

    @Override
    public void requestNotValidatedPurchasesForPayment(NotValidatedPurchasesListener listener) {
        // Returns the same list as requestNotValidatedPurchases, replacing the interface's
        // unsupported default.
        requestNotValidatedPurchases(listener);
    }

    @Override
    public void getActiveSubscriptions(long timestamp, String[] productIds, ActiveSubscriptionsListener listener) {
        if (service == null) {
            listener.onFailure("Billing is not initialized", BillingErrorCode.BILLING_OPERATION_FAILED);
            return;
        }
        // Keeps owned, non-pending subscriptions whose product id was requested, then fetches
        // their details. Example: requested {a, b}, with a owned and active and b owned but
        // pending, yields a map holding only a, and only if the store returns a's details.
        List<String> wanted = Arrays.asList(productIds);
        List<String> active = new ArrayList<>();
        for (PurchaseInfo purchase : ownedPurchases()) {
            if (purchase.getSubscription() && !purchase.getPending() && wanted.contains(purchase.getProductId())) {
                active.add(purchase.getProductId());
            }
        }
        // Keyed by each returned details' getProductId, so an id that appears twice ends up as a
        // single entry.
        Map<String, ProductDetails> subscriptions = new HashMap<>();
        for (ProductDetails details : productDetails(active.toArray(new String[0]))) {
            subscriptions.put(details.getProductId(), details);
        }
        listener.onSuccess(subscriptions);
    }

    @Override
    public void setPendingPurchaseStatusListener(PendingPurchasesStatusListener listener) {
        pendingListeners.add(listener);
    }

    @Override
    public void removePendingPurchaseStatusListener(PendingPurchasesStatusListener listener) {
        pendingListeners.remove(listener);
    }

    @Override
    public void beginRefundProcess(String productId, RefundRequestListener listener) {
        // No refund is started; the listener gets an unsupported error at once.
        listener.onFinished(BillingResult.errorResult("Refunds are made in the Play Store",
                BillingErrorCode.FEATURE_IS_NOT_SUPPORTED_ON_PLATFORM));
    }

    /**
     * The price in whole units with two decimals, behind currencySign, or behind the currency's
     * symbol (its code when it has none) when no sign is given.
     */
    @Override
    public String formatPrice(long priceMicros, String currencyCode, String currencySign) {
        // Example: 1990000 micros with sign "$" gives "$1.99". With no sign, the symbol Currency
        // gives for Locale.US is used; a null or unknown code makes Currency.getInstance throw,
        // and the code itself, or an empty string when null, becomes the sign.
        String sign = currencySign;
        if (sign == null || sign.isEmpty()) {
            try {
                sign = Currency.getInstance(currencyCode).getSymbol(Locale.US);
            } catch (RuntimeException e) {
                sign = currencyCode == null ? "" : currencyCode;
            }
        }
        return String.format(Locale.US, "%s%.2f", sign, priceMicros / 1e6);
    }

    /**
     * Callers check that service is bound before calling this; it sends every given id in one
     * query.
     */
    private List<ProductDetails> productDetails(String[] productIds) {
        List<ProductDetails> result = new ArrayList<>();
        for (String data : service.getSkuDetails(packageName, Arrays.asList(productIds))) {
            try {
                result.add(toProductDetails(data));
            } catch (JSONException e) {
                // A description the store sent malformed is left out.
            }
        }
        return result;
    }

    /**
     * Package-private and static so IabHelper parses details the same way. Only productId is
     * required, since getString throws JSONException when it is absent; the other fields fall back
     * to an empty string or 0 through the opt getters.
     */
    static ProductDetails toProductDetails(String data) throws JSONException {
        JSONObject json = new JSONObject(data);
        ProductDetails details = new ProductDetails();
        details.setSku(json.getString("productId"));
        details.setType(json.optString("type"));
        details.setTitle(json.optString("title"));
        details.setProductDescription(json.optString("description"));
        details.setPrice(json.optString("price"));
        details.setPriceMicros(json.optLong("price_amount_micros"));
        details.setPriceCurrencyCode(json.optString("price_currency_code"));
        // The locale is the device's default at parse time, not a value from the store data.
        details.setLocaleIdentifier(Locale.getDefault().toString());
        details.setData(data);
        details.setValid(true);
        return details;
    }

    /**
     * Each entry from getPurchases is read as purchase data followed by its signature; callers
     * check service first.
     */
    private List<PurchaseInfo> ownedPurchases() {
        List<PurchaseInfo> result = new ArrayList<>();
        for (String[] purchase : service.getPurchases(packageName)) {
            result.add(toPurchaseInfo(purchase[0], purchase[1]));
        }
        return result;
    }

    /**
     * An owned purchase named by its purchase token, product id or transaction id.
     */
    private PurchaseInfo findOwned(String purchase) {
        // With no bound service nothing counts as owned, so callers report that no purchase was
        // found.
        if (service == null) {
            return null;
        }
        // The first match in list order wins; a product id shared by several owned purchases
        // returns only the first of them.
        for (PurchaseInfo owned : ownedPurchases()) {
            if (purchase.equals(owned.getPurchaseToken()) || purchase.equals(owned.getProductId())
                    || purchase.equals(owned.getTransactionId())) {
                return owned;
            }
        }
        return null;
    }

    /**
     * Data and signature are stored before parsing, so they survive malformed JSON. productId is
     * the only field read with getString, and it comes first, so a failed parse leaves every
     * parsed field, owned included, at its default.
     */
    private static PurchaseInfo toPurchaseInfo(String data, String signature) {
        PurchaseInfo purchase = new PurchaseInfo();
        purchase.setJson(data);
        purchase.setExtra(signature);
        try {
            JSONObject json = new JSONObject(data);
            purchase.setProductId(json.getString("productId"));
            purchase.setOrderId(json.optString("orderId"));
            // The order id doubles as the transaction id, which is what lets findOwned match a
            // transaction id.
            purchase.setTransactionId(json.optString("orderId"));
            purchase.setPurchaseToken(json.optString("purchaseToken"));
            purchase.setSubscription(TYPE_SUBSCRIPTION.equals(json.optString("type")));
            // A missing purchaseState reads as 0 through optInt, and only the pending constant
            // marks a purchase pending.
            purchase.setPending(json.optInt("purchaseState") == InAppBillingService.PURCHASE_STATE_PENDING);
            purchase.setOwned(true);
        } catch (JSONException e) {
            // Kept with the raw data only; validation will refuse it.
        }
        return purchase;
    }
}
