/*
 * Stand-in for the Play Store's in-app billing service (com.android.vending.billing.InAppBillingService),
 * the store the game's billing bridges buy from. It is not Google's code: it keeps its state in this
 * process and answers the calls GooglePlayBillingProtocol and IabHelper make.
 *
 * It answers unpaid: every product asked for is listed (unknown ids as an in-app product titled with
 * the id, 990000 micros USD), but a purchase does not succeed (RESULT_ERROR), so nothing is ever
 * owned. Only test code may call setPaid(true); then a purchase is recorded as owned (or as pending
 * with setPending(true)) and signed with this stand-in's own RSA key.
 */
package com.android.vending.billing;

import org.json.JSONException;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.Signature;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public final class InAppBillingService {
    public static final int RESULT_OK = 0;
    public static final int RESULT_USER_CANCELED = 1;
    public static final int RESULT_BILLING_UNAVAILABLE = 3;
    public static final int RESULT_ERROR = 6;
    public static final int RESULT_ITEM_ALREADY_OWNED = 7;
    public static final int RESULT_ITEM_NOT_OWNED = 8;

    public static final int PURCHASE_STATE_PURCHASED = 0;
    public static final int PURCHASE_STATE_PENDING = 4;

    /**
     * Told when the state of an owned purchase changes (a pending one is paid).
     */
    public interface PurchasesUpdatedListener {
        void onPurchasesUpdated(List<String> purchaseData, List<String> signatures);
    }

    /**
     * One purchase attempt: its response code and, when RESULT_OK, the purchase JSON and its
     * signature.
     */
    public static final class Response {
        public final int code;
        public final String purchaseData;
        public final String signature;

        Response(int code, String purchaseData, String signature) {
            this.code = code;
            this.purchaseData = purchaseData;
            this.signature = signature;
        }
    }

    private static final InAppBillingService INSTANCE = new InAppBillingService();

    private final Map<String, JSONObject> catalog = new HashMap<>();
    /** Owned, not yet consumed purchases by purchase token. */
    private final Map<String, JSONObject> owned = new LinkedHashMap<>();
    private final List<PurchasesUpdatedListener> listeners = new ArrayList<>();
    private KeyPair keys;
    private boolean paid;
    private boolean pending;
    private int orders;

    private InAppBillingService() {
    }

    public static InAppBillingService bind(String packageName) {
        return INSTANCE;
    }

    /** Test only: whether purchases are paid from now on. */
    public synchronized void setPaid(boolean paid) {
        this.paid = paid;
    }

    /** Test only: whether paid purchases start pending (paid later through completePending). */
    public synchronized void setPending(boolean pending) {
        this.pending = pending;
    }

    /** Test only: drops the catalog, the owned purchases and the settings. */
    public synchronized void reset() {
        catalog.clear();
        owned.clear();
        listeners.clear();
        paid = false;
        pending = false;
    }

    /** Test only: the payment of a pending purchase arrives; listeners are told. */
    public void completePending(String productId) {
        List<String> data = new ArrayList<>();
        List<String> signatures = new ArrayList<>();
        List<PurchasesUpdatedListener> targets;
        synchronized (this) {
            for (JSONObject purchase : owned.values()) {
                if (productId.equals(purchase.optString("productId"))
                        && purchase.optInt("purchaseState") == PURCHASE_STATE_PENDING) {
                    put(purchase, "purchaseState", PURCHASE_STATE_PURCHASED);
                    data.add(purchase.toString());
                    signatures.add(sign(purchase.toString()));
                }
            }
            targets = new ArrayList<>(listeners);
        }
        for (PurchasesUpdatedListener listener : targets) {
            listener.onPurchasesUpdated(data, signatures);
        }
    }

    private void addProduct(String productId, String type, String title, long priceMicros, String currency) {
        JSONObject product = new JSONObject();
        put(product, "productId", productId);
        put(product, "type", type);
        put(product, "title", title);
        put(product, "description", title);
        put(product, "price", String.format(java.util.Locale.US, "%.2f %s", priceMicros / 1e6, currency));
        put(product, "price_amount_micros", priceMicros);
        put(product, "price_currency_code", currency);
        catalog.put(productId, product);
    }

    public synchronized int isBillingSupported(String packageName, String type) {
        return RESULT_OK;
    }

    /**
     * One JSON description per product id asked for.
     */
    public synchronized List<String> getSkuDetails(String packageName, List<String> productIds) {
        List<String> result = new ArrayList<>();
        for (String productId : productIds) {
            if (!catalog.containsKey(productId)) {
                addProduct(productId, "inapp", productId, 990000, "USD");
            }
            result.add(catalog.get(productId).toString());
        }
        return result;
    }

    public synchronized Response buy(String packageName, String productId, String type, String developerPayload) {
        if (!paid) {
            return new Response(RESULT_ERROR, null, null);
        }
        for (JSONObject purchase : owned.values()) {
            if (productId.equals(purchase.optString("productId"))) {
                return new Response(RESULT_ITEM_ALREADY_OWNED, null, null);
            }
        }
        orders++;
        JSONObject purchase = new JSONObject();
        put(purchase, "orderId", "GPA.0000-" + orders);
        put(purchase, "packageName", packageName);
        put(purchase, "productId", productId);
        put(purchase, "type", type);
        put(purchase, "purchaseTime", System.currentTimeMillis());
        put(purchase, "purchaseState", pending ? PURCHASE_STATE_PENDING : PURCHASE_STATE_PURCHASED);
        put(purchase, "developerPayload", developerPayload == null ? "" : developerPayload);
        put(purchase, "purchaseToken", "token-" + orders + "-" + productId);
        owned.put(purchase.optString("purchaseToken"), purchase);
        return new Response(RESULT_OK, purchase.toString(), sign(purchase.toString()));
    }

    /**
     * Owned purchases as pairs of purchase JSON and signature.
     */
    public synchronized List<String[]> getPurchases(String packageName) {
        List<String[]> result = new ArrayList<>();
        for (JSONObject purchase : owned.values()) {
            result.add(new String[]{purchase.toString(), sign(purchase.toString())});
        }
        return result;
    }

    public synchronized int consumePurchase(String packageName, String purchaseToken) {
        JSONObject purchase = owned.get(purchaseToken);
        if (purchase == null || purchase.optInt("purchaseState") != PURCHASE_STATE_PURCHASED) {
            return RESULT_ITEM_NOT_OWNED;
        }
        owned.remove(purchaseToken);
        return RESULT_OK;
    }

    /**
     * Confirms a paid purchase the app keeps (a subscription) without consuming it.
     */
    public synchronized int acknowledgePurchase(String packageName, String purchaseToken) {
        JSONObject purchase = owned.get(purchaseToken);
        if (purchase == null || purchase.optInt("purchaseState") != PURCHASE_STATE_PURCHASED) {
            return RESULT_ITEM_NOT_OWNED;
        }
        put(purchase, "acknowledged", true);
        return RESULT_OK;
    }

    /**
     * The country of the user's store account: here the device's.
     */
    public synchronized String getBillingCountry(String packageName) {
        return java.util.Locale.getDefault().getCountry();
    }

    public synchronized void addPurchasesUpdatedListener(PurchasesUpdatedListener listener) {
        listeners.add(listener);
    }

    public synchronized void removePurchasesUpdatedListener(PurchasesUpdatedListener listener) {
        listeners.remove(listener);
    }

    /** Test only: the key that verifies this stand-in's signatures (X.509, base64). */
    public synchronized String getPublicKey() {
        return Base64.getEncoder().encodeToString(keys().getPublic().getEncoded());
    }

    private String sign(String data) {
        try {
            Signature signature = Signature.getInstance("SHA1withRSA");
            signature.initSign(keys().getPrivate());
            signature.update(data.getBytes(StandardCharsets.UTF_8));
            return Base64.getEncoder().encodeToString(signature.sign());
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }

    private KeyPair keys() {
        if (keys == null) {
            try {
                KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
                generator.initialize(2048);
                keys = generator.generateKeyPair();
            } catch (GeneralSecurityException e) {
                throw new IllegalStateException(e);
            }
        }
        return keys;
    }

    private static void put(JSONObject object, String name, Object value) {
        try {
            object.put(name, value);
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
    }
}
