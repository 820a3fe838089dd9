package com.ellelin.mobile.android.network.connectivity;

/**
 * How InternetConnectivityProvider confirms that a connected network reaches the internet: a GET
 * of url, given timeoutMs to answer, repeated every intervalMs while someone listens. Any answer
 * counts as reachable. A null url turns the ping off; the system's word is taken alone.
 */
public final class PingConfiguration {
    private final String url;
    private final long intervalMs;
    private final long timeoutMs;

    public PingConfiguration(String url, long intervalMs, long timeoutMs) {
        this.url = url;
        this.intervalMs = intervalMs;
        this.timeoutMs = timeoutMs;
    }

    public String getUrl() {
        return url;
    }

    public long getIntervalMs() {
        return intervalMs;
    }

    public long getTimeoutMs() {
        return timeoutMs;
    }
}
