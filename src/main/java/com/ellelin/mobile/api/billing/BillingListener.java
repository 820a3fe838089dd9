/*
 * Callbacks for billing results: raw purchase data, consumed purchase triples, or a failure
 * message.
 */
package com.ellelin.mobile.api.billing;

public interface BillingListener {
    void onPurchaseFlowFinished(String[] info);
    void onBillingServicePurchaseFinished(String inAppId, String originalJson, String signature);
    void onFailure(String message);
}
