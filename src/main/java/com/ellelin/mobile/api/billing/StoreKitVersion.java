package com.ellelin.mobile.api.billing;

/**
 * Store API version asked for by the engine's initialize (ordinal, AndroidBillingProtocol
 * readStoreKitVersion). Only the Apple store has two; other stores ignore it.
 */
public enum StoreKitVersion {
    STORE_KIT_1,
    STORE_KIT_2,
}
