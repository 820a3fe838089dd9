/*
 * Implements the engine's network protocol mostly by handing each call to a collaborator: HTTP
 * requests go to RequestExecutor, downloads to Downloader, and network state and its listeners to
 * InternetConnectivityProvider. Only DNS resolution and URI opening are done here, the first in a
 * task submitted to AsyncExecutor and the second through the activity. All collaborators are fixed
 * at construction.
 */
package com.ellelin.mobile.android.network;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;

import com.ellelin.mobile.android.BaseActivity;
import com.ellelin.mobile.android.network.connectivity.InternetConnectivityProvider;
import com.ellelin.mobile.api.network.ConnectionType;
import com.ellelin.mobile.api.network.DownloadProgressListener;
import com.ellelin.mobile.api.network.DownloadToFileListener;
import com.ellelin.mobile.api.network.DownloadToFileRequest;
import com.ellelin.mobile.api.network.DownloadToMemoryRequest;
import com.ellelin.mobile.api.network.HashEntry;
import com.ellelin.mobile.api.network.HostDNSResolverListener;
import com.ellelin.mobile.api.network.HttpRequest;
import com.ellelin.mobile.api.network.HttpResponseHandler;
import com.ellelin.mobile.api.network.NetworkApiProtocol;
import com.ellelin.mobile.api.network.NetworkStateListener;
import com.ellelin.mobile.utils.async.AsyncExecutor;
import com.ellelin.mobile.utils.async.AsyncTask;

import java.net.InetAddress;
import java.util.List;
import java.util.Map;

import okhttp3.Dns;

/**
 * The engine's network on Android: HTTP through RequestExecutor, downloads through Downloader,
 * connectivity through InternetConnectivityProvider, DNS through the system resolver and URIs
 * through the activity.
 */
public class AndroidNetworkApi implements NetworkApiProtocol {
    private final BaseActivity activity;
    private final Downloader downloader;
    private final RequestExecutor requestExecutor;
    private final InternetConnectivityProvider connectivityProvider;

    public AndroidNetworkApi(BaseActivity activity, Downloader downloader, RequestExecutor requestExecutor,
                             InternetConnectivityProvider connectivityProvider) {
        this.activity = activity;
        this.downloader = downloader;
        this.requestExecutor = requestExecutor;
        this.connectivityProvider = connectivityProvider;
    }

    @Override
    public void addNetworkStateListener(NetworkStateListener listener) {
        connectivityProvider.addListener(listener);
    }

    @Override
    public void removeNetworkStateListener(NetworkStateListener listener) {
        connectivityProvider.removeListener(listener);
    }

    /**
     * maxBytes is the largest chunk handed to the listener at once; 0 or less keeps the request's
     * default.
     */
    @Override
    public void download(String url, long maxBytes, long retryCount, DownloadProgressListener listener) {
        DownloadToMemoryRequest request = new DownloadToMemoryRequest(url);
        if (maxBytes > 0) {
            request.setBufferSize(maxBytes);
        }
        // The listener is also the key Downloader uses for cancelling, so calling
        // removeDownloadProgressListener with the same listener stops this download.
        downloader.download(request, retryCount, listener);
    }

    @Override
    public void download(String url, String outputPath, HashEntry hash, long retryCount, DownloadToFileListener listener) {
        DownloadToFileRequest request = new DownloadToFileRequest(outputPath, url);
        // With a null hash nothing is set on the request, so no expected value is supplied from
        // here.
        if (hash != null) {
            request.setHashType(hash.getType());
            request.setHashValue(hash.getValue());
        }
        downloader.download(request, retryCount, listener);
    }

    @Override
    public void removeDownloadProgressListener(DownloadProgressListener listener) {
        // Both remove methods lead to the same Downloader.remove, which cancels the download the
        // listener follows; after that the listener hears nothing more.
        downloader.remove(listener);
    }

    @Override
    public void removeDownloadToFileListener(DownloadToFileListener listener) {
        downloader.remove(listener);
    }

    @Override
    public ConnectionType getConnectionType() {
        return connectivityProvider.getConnectionType();
    }

    @Override
    public boolean isNetworkAvailable() {
        return connectivityProvider.isNetworkAvailable();
    }

    /**
     * False when no app can open the URI.
     */
    @Override
    public boolean openURI(String uri) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(uri));
        // Opens the viewer in its own task, so starting it does not depend on the activity's task.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            activity.startActivity(intent);
            return true;
        } catch (ActivityNotFoundException e) {
            return false;
        }
    }

    /**
     * Looks the host up on a background thread; the addresses come back comma-separated, e.g.
     * "127.0.0.1,::1".
     */
    @Override
    public void resolveDNS(final String host, final HostDNSResolverListener listener) {
        // Returns before the lookup happens; the listener is called later from the submitted task.
        AsyncExecutor.INSTANCE.submit(new AsyncTask<Void>() {
            @Override
            public Void call() {
                List<InetAddress> addresses;
                try {
                    // A null or empty host fails through the same path as a lookup error, with the
                    // message "IllegalArgumentException: No host given".
                    if (host == null || host.isEmpty()) {
                        throw new IllegalArgumentException("No host given");
                    }
                    // Dns.SYSTEM goes through InetAddress.getAllByName, which blocks while the
                    // resolver answers; an unknown host ends in UnknownHostException.
                    addresses = Dns.SYSTEM.lookup(host);
                } catch (Exception e) {
                    // Only the exception's simple class name and its message reach the engine, for
                    // example "UnknownHostException: ..."; a null message shows as "null".
                    listener.onFailed(e.getClass().getSimpleName() + ": " + e.getMessage());
                    return null;
                }
                StringBuilder ips = new StringBuilder();
                // Addresses keep the resolver's order, and a comma goes only between entries, so a
                // single address produces no comma at all.
                for (InetAddress address : addresses) {
                    if (ips.length() > 0) {
                        ips.append(',');
                    }
                    ips.append(address.getHostAddress());
                }
                listener.onResolved(ips.toString());
                return null;
            }
        });
    }

    @Override
    public void sendHttpRequest(HttpRequest request, HttpResponseHandler handler) {
        // The handler is passed along unchanged; when and how it is called is decided by
        // RequestExecutor.
        requestExecutor.execute(request, handler);
    }

    @Override
    public void updateDownloaderConfig(boolean keepConnectionAliveBetweenRequests, int maxConcurrentRequests, int maxRequestsToHost, Map<String, String> headers) {
        // Downloads already queued keep the client they were queued on, while their retries and
        // every later download use the new one.
        downloader.updateConfig(keepConnectionAliveBetweenRequests, maxConcurrentRequests, maxRequestsToHost, headers);
    }
}
