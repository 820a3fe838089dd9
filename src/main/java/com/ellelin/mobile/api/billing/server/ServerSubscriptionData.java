/*
 * Exposes a subscription's item ID and transaction ID.
 */
package com.ellelin.mobile.api.billing.server;

public interface ServerSubscriptionData {
    String getItemId();
    String getTransactionId();
}
