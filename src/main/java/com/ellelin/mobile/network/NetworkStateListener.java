package com.ellelin.mobile.network;

/**
 * Told when the device goes on or off line.
 */
public interface NetworkStateListener {
    void onConnectionEstablished();

    void onConnectionLost();
}
