/*
 * Immutable pair of a DownloadErrorType and a message, fixed in the constructor and handed to the
 * download listeners' progressError callbacks.
 */
package com.ellelin.mobile.api.network.errors;

/**
 * Why a download failed: its category and a message.
 */
public class DownloadError {
    private final DownloadErrorType errorType;
    private final String message;

    public DownloadError(DownloadErrorType errorType, String message) {
        this.errorType = errorType;
        this.message = message;
    }

    public DownloadErrorType getErrorType() {
        return errorType;
    }

    public String getMessage() {
        return message;
    }
}
