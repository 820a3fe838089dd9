package com.ellelin.mobile.api.network;

/**
 * Result of a host lookup: the addresses, comma-separated, or why the lookup failed.
 */
public interface HostDNSResolverListener {
    void onFailed(String message);

    void onResolved(String ips);
}
