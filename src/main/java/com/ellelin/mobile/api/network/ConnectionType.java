package com.ellelin.mobile.api.network;

/**
 * Kind of the active network. Sent to native code by ordinal, so the order is part of the
 * protocol.
 */
public enum ConnectionType {
    NONE,
    WIFI,
    CELLULAR,
    ETHERNET,
    OTHER
}
