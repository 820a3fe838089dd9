/*
 * Callback for initAdvertising; onError carries an AdvertisingError code and a text description.
 */
package com.ellelin.mobile.api.advertising;

/**
 * Result of initAdvertising.
 */
public interface InitializationListener {
    void onInitialized();

    void onError(AdvertisingError error, String description);
}
