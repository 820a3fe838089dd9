package com.ellelin.mobile.network;

import com.ellelin.mobile.network.errors.NetworkError;
import com.ellelin.mobile.network.errors.NetworkErrorType;

/**
 * Negative error ids are reserved for these codes. Exception ids assigned by Configuration start
 * at 0 (the ordinal of the exception's NetworkErrorType).
 */
public interface HttpResponseHandler {
    // -1 reserved exceptions id for unknown error
    int TIME_OUT = -2;
    int CONNECTION_LOST = -3;
    int UNKNOWN_ERROR = -1;

    void handle(HttpResponse response);

    /**
     * Handlers written for NetworkError get the id as its NetworkErrorType.
     */
    default void onFailed(int errorId) {
        NetworkErrorType type = errorId >= 0 ? NetworkErrorType.values()[errorId]
                : errorId == TIME_OUT ? NetworkErrorType.TIME_OUT
                : errorId == CONNECTION_LOST ? NetworkErrorType.CONNECTION_LOST
                : NetworkErrorType.UNSPECIFIED_ERROR;
        onFailed(new NetworkError(type, "Request failed: " + errorId));
    }

    default void onFailed(NetworkError error) {
    }
}
