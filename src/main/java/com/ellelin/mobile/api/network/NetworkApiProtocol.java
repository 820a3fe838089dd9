package com.ellelin.mobile.api.network;

import java.util.Map;

/**
 * The network as the engine sees it through AndroidNetworkApiProtocol: HTTP requests, downloads,
 * connectivity, DNS and opening a URI.
 */
public interface NetworkApiProtocol {
    void addNetworkStateListener(NetworkStateListener listener);

    void removeNetworkStateListener(NetworkStateListener listener);

    /**
     * Downloads into memory; the body reaches the listener in chunks of at most maxBytes.
     */
    void download(String url, long maxBytes, long retryCount, DownloadProgressListener listener);

    /**
     * Downloads into the file at outputPath and, when hash is given, checks the file against it.
     */
    void download(String url, String outputPath, HashEntry hash, long retryCount, DownloadToFileListener listener);

    void removeDownloadProgressListener(DownloadProgressListener listener);

    void removeDownloadToFileListener(DownloadToFileListener listener);

    ConnectionType getConnectionType();

    boolean isNetworkAvailable();

    boolean openURI(String uri);

    void resolveDNS(String host, HostDNSResolverListener listener);

    void sendHttpRequest(HttpRequest request, HttpResponseHandler handler);

    void updateDownloaderConfig(boolean keepConnectionAliveBetweenRequests, int maxConcurrentRequests, int maxRequestsToHost, Map<String, String> headers);
}
