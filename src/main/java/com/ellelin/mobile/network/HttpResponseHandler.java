package com.ellelin.mobile.network;

/**
 * Negative error ids are reserved for these codes. Exception ids assigned by Configuration start
 * at 0.
 */
public interface HttpResponseHandler {
    // -1 reserved exceptions id for unknown error
    int TIME_OUT = -2;
    int CONNECTION_LOST = -3;
    int UNKNOWN_ERROR = -1;

    void handle(HttpResponse response);

    void onFailed(int errorId);
}
