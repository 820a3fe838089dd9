package com.ellelin.mobile.api.billing;

import java.util.List;

/**
 * Told when the store changes the state of purchases that were pending.
 */
public interface PendingPurchasesStatusListener {
    void onStatusUpdated(List<PurchaseInfo> purchases);
}
