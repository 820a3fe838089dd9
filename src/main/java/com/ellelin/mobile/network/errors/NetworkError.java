package com.ellelin.mobile.network.errors;

/**
 * A failed request: its category and a description.
 */
public class NetworkError {
    public final NetworkErrorType errorType;
    public final String errorDescription;

    public NetworkError(NetworkErrorType errorType, String errorDescription) {
        this.errorType = errorType;
        this.errorDescription = errorDescription;
    }
}
