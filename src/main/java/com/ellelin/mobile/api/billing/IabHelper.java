/*
 * Offers the older listener-based billing API over the same InAppBillingService. startSetup binds
 * the service and records whether in-app billing is supported; purchases, inventory queries and
 * consumption then call the service and answer through the matching listener interface before
 * returning. Purchases and inventory entries first pass verify, which checks the store signature
 * against the RSA public key given to the constructor, so an unverified purchase never reaches a
 * listener as a Purchase. Product details are parsed with
 * GooglePlayBillingProtocol.toProductDetails, and startSetup must run before any call that uses
 * the service.
 */
package com.ellelin.mobile.api.billing;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.Base64;

import com.android.vending.billing.InAppBillingService;

import org.json.JSONException;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.KeyFactory;
import java.security.Signature;
import java.security.spec.X509EncodedKeySpec;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The old bridge's helper over the Play Store's in-app billing service. Every call answers through
 * its listener before it returns.
 */
public final class IabHelper {
    private static final String ITEM_TYPE_INAPP = "inapp";

    private final String packageName;
    private final String base64PublicKey;
    private InAppBillingService service;
    /**
     * Starts as unavailable so isBillingSupported is false before setup; startSetup overwrites it
     * with the service's answer.
     */
    private int billingSupport = InAppBillingService.RESULT_BILLING_UNAVAILABLE;

    public interface OnIabSetupFinishedListener {
        void onIabSetupFinished(IabResult result);
    }

    public interface OnIabPurchaseFinishedListener {
        void onIabPurchaseFinished(IabResult result, Purchase info);
    }

    public interface QueryInventoryFinishedListener {
        void onQueryInventoryFinished(IabResult result, Inventory inventory);
    }

    public interface OnConsumeFinishedListener {
        void onConsumeFinished(Purchase purchase, IabResult result);
    }

    public interface OnConsumeMultiFinishedListener {
        void onConsumeMultiFinished(List<Purchase> purchases, List<IabResult> results);
    }

    /**
     * base64PublicKey is the app's key from the store console: a purchase whose signature it does
     * not verify is refused.
     */
    public IabHelper(Context context, String base64PublicKey) {
        this.packageName = context.getPackageName();
        this.base64PublicKey = base64PublicKey;
    }

    public void startSetup(OnIabSetupFinishedListener listener) {
        service = InAppBillingService.bind(packageName);
        billingSupport = service.isBillingSupported(packageName, ITEM_TYPE_INAPP);
        // The support code becomes the setup result even when billing is unavailable, and the
        // service stays bound either way.
        listener.onIabSetupFinished(new IabResult(billingSupport, "Setup"));
    }

    public void dispose() {
        // Only drops the reference, which makes isBillingSupported false until startSetup runs
        // again.
        service = null;
    }

    public boolean isBillingSupported() {
        return service != null && billingSupport == InAppBillingService.RESULT_OK;
    }

    /**
     * The service answers a purchase at once, so no purchase screen's result is ever waiting here.
     */
    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        return false;
    }

    public void launchPurchaseFlow(Activity activity, String sku, int requestCode,
                                   OnIabPurchaseFinishedListener listener, String extraData) {
        InAppBillingService.Response response = service.buy(packageName, sku, ITEM_TYPE_INAPP, extraData);
        // Checks run in order: a failing service code is reported first, then a bad signature,
        // then unparsable data. Only when all three pass does the listener get a Purchase,
        // together with the service's RESULT_OK code.
        if (response.code != InAppBillingService.RESULT_OK) {
            listener.onIabPurchaseFinished(new IabResult(response.code, "Purchase of " + sku), null);
            return;
        }
        if (!verify(response.purchaseData, response.signature)) {
            listener.onIabPurchaseFinished(new IabResult(InAppBillingService.RESULT_ERROR, "Signature verification failed"), null);
            return;
        }
        try {
            listener.onIabPurchaseFinished(new IabResult(response.code, "Purchase of " + sku),
                    new Purchase(response.purchaseData, response.signature));
        } catch (JSONException e) {
            listener.onIabPurchaseFinished(new IabResult(InAppBillingService.RESULT_ERROR, "Bad purchase data"), null);
        }
    }

    public void queryInventoryAsync(boolean querySkuDetails, QueryInventoryFinishedListener listener) {
        // Passes an empty SKU list, so no product details are fetched even when querySkuDetails is
        // true.
        queryInventoryAsync(querySkuDetails, Collections.<String>emptyList(), listener);
    }

    public void queryInventoryAsync(boolean querySkuDetails, List<String> skus, QueryInventoryFinishedListener listener) {
        Inventory inventory = new Inventory();
        try {
            for (String[] purchase : service.getPurchases(packageName)) {
                // A purchase whose signature does not verify is left out of the inventory without
                // failing the query.
                if (verify(purchase[0], purchase[1])) {
                    inventory.addPurchase(new Purchase(purchase[0], purchase[1]));
                }
            }
            // Details are fetched only when they are asked for and at least one SKU is given.
            if (querySkuDetails && !skus.isEmpty()) {
                for (String data : service.getSkuDetails(packageName, skus)) {
                    inventory.addSkuDetails(GooglePlayBillingProtocol.toProductDetails(data));
                }
            }
        } catch (JSONException e) {
            // Any JSONException, from a purchase or a detail entry, discards the partly filled
            // inventory and reports null instead.
            listener.onQueryInventoryFinished(new IabResult(InAppBillingService.RESULT_ERROR, "Bad inventory data"), null);
            return;
        }
        listener.onQueryInventoryFinished(new IabResult(InAppBillingService.RESULT_OK, "Inventory"), inventory);
    }

    public void consumeAsync(Purchase purchase, OnConsumeFinishedListener listener) {
        listener.onConsumeFinished(purchase, consume(purchase));
    }

    public void consumeAsync(List<Purchase> purchases, OnConsumeMultiFinishedListener listener) {
        // Consumes in list order, one result at the same index as its purchase; a failed consume
        // does not stop the later ones.
        List<IabResult> results = new ArrayList<>();
        for (Purchase purchase : purchases) {
            results.add(consume(purchase));
        }
        listener.onConsumeMultiFinished(purchases, results);
    }

    private boolean verify(String data, String signature) {
        // A missing key or signature counts as unverified, so with no key configured every
        // purchase is refused.
        if (base64PublicKey == null || base64PublicKey.isEmpty() || signature == null) {
            return false;
        }
        try {
            // Verifies SHA1withRSA over the UTF-8 bytes of the exact purchase JSON, with an
            // X.509-encoded public key; both the key and the signature are Base64.
            Signature verifier = Signature.getInstance("SHA1withRSA");
            verifier.initVerify(KeyFactory.getInstance("RSA")
                    .generatePublic(new X509EncodedKeySpec(Base64.decode(base64PublicKey, Base64.DEFAULT))));
            verifier.update(data.getBytes(StandardCharsets.UTF_8));
            return verifier.verify(Base64.decode(signature, Base64.DEFAULT));
        } catch (GeneralSecurityException | IllegalArgumentException e) {
            return false;
        }
    }

    private IabResult consume(Purchase purchase) {
        // The service's consume code goes straight into the result, with no retry.
        return new IabResult(service.consumePurchase(packageName, purchase.getToken()), "Consume of " + purchase.getSku());
    }
}
