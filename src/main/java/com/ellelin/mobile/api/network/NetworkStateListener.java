package com.ellelin.mobile.api.network;

/**
 * Told when the internet connection comes or goes.
 */
public interface NetworkStateListener {
    void onConnectivityStatusChanged(boolean isInternetConnectionAvailable);
}
