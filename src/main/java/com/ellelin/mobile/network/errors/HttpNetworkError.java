package com.ellelin.mobile.network.errors;

/**
 * A request the server answered with an error status; errorCode is that status.
 */
public class HttpNetworkError extends NetworkError {
    public final int errorCode;

    public HttpNetworkError(int errorCode, String errorDescription) {
        super(NetworkErrorType.HTTP_ERROR, errorDescription);
        this.errorCode = errorCode;
    }
}
