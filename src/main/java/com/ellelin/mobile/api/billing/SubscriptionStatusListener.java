package com.ellelin.mobile.api.billing;

import com.ellelin.mobile.api.billing.server.ServerSubscriptionData;

/**
 * Getting subscription status by the server.
 */
public interface SubscriptionStatusListener {
    /**
     * Returns subscription data received from server.
     *
     * @param subData subscription data
     */
    void onStatusUpdate(ServerSubscriptionData subData);
}
