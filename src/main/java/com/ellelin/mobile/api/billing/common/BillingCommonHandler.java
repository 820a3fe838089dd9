package com.ellelin.mobile.api.billing.common;

/**
 * Result of completing or acknowledging a purchase.
 */
public interface BillingCommonHandler {
    void onFinished(BillingResult result);
}
