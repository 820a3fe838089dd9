package com.ellelin.mobile.api.network;

import com.ellelin.mobile.api.network.errors.NetworkError;

/**
 * Receives the outcome of one HTTP request: the response (whatever its status code) or the error
 * that kept it from arriving.
 */
public interface HttpResponseHandler {
    void handle(HttpResponse response);

    void onFailed(NetworkError error);
}
