/*
 * Static entry point for billing: init creates one instance and its AndroidBillingSdk, and only on
 * its first call. Each other method forwards to that sdk, and the detail query turns the id array
 * into a List first. Call init before any other method, because sdk stays null until then.
 */
package com.ellelin.mobile.api.billing;

import java.util.Arrays;

public final class AndroidBillingApi {

    private static AndroidBillingApi instance;

    private static AndroidBillingSdk sdk;

    private AndroidBillingApi() {}

    public static void init() {
        if (instance == null) {
            instance = new AndroidBillingApi();
            sdk = new AndroidBillingSdk();
        }
    }

    public static void makePayment(String publicKey, String productId, String payload, BillingListener listener) {
        sdk.makePayment(publicKey, productId, payload, listener);
    }

    public static void queryInAppDetails(String publicKey, String[] inAppIds, QueryInfoListener listener) {
        sdk.queryInAppDetails(publicKey, Arrays.asList(inAppIds), listener);
    }

    public static void restorePayment(String publicKey, BillingListener listener) {
        sdk.restorePaymentrestorePayment(publicKey, listener);
    }
}
