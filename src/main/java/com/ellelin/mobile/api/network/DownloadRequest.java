/*
 * Abstract base for download requests that holds a target URI and a call timeout. The timeout
 * defaults to 15000 unless a constructor or setter replaces it, and the no-argument constructor
 * leaves the URI null.
 */
package com.ellelin.mobile.api.network;

public abstract class DownloadRequest {
    private long callTimeoutMs = 15000;
    private String uri;

    public DownloadRequest() {

    }

    public DownloadRequest(String uri) {
        this.uri = uri;
    }

    public DownloadRequest(String uri, long callTimeoutMs) {
        this.uri = uri;
        this.callTimeoutMs = callTimeoutMs;
    }

    public long getCallTimeoutMs() {
        return callTimeoutMs;
    }

    public String getUri() {
        return uri;
    }

    public void setCallTimeoutMs(long callTimeoutMs) {
        this.callTimeoutMs = callTimeoutMs;
    }

    public void setUri(String uri) {
        this.uri = uri;
    }
}
