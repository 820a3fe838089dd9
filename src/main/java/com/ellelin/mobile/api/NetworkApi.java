package com.ellelin.mobile.api;

import com.ellelin.mobile.network.HttpRequest;
import com.ellelin.mobile.network.HttpResponseHandler;
import com.ellelin.mobile.network.NetworkStateListener;

/**
 * The network as the Java-side APIs (billing, ads) see it: old-style HTTP requests and the
 * network state.
 */
public interface NetworkApi {
    boolean isNetworkAvailable();

    void sendHttpRequest(HttpRequest request, HttpResponseHandler handler);

    void subscribe(NetworkStateListener listener);
}
