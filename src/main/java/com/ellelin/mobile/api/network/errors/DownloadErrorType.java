package com.ellelin.mobile.api.network.errors;

/**
 * Why a download failed. Sent to native code by ordinal, so the order is part of the protocol.
 */
public enum DownloadErrorType {
    /** The connection failed or broke off (the message names the NetworkErrorType). */
    NETWORK_ERROR,
    /** The server answered with a status outside 2xx. */
    HTTP_ERROR,
    /** The request or the connection timed out. */
    TIME_OUT,
    /** The output file could not be written. */
    FILE_ERROR,
    /** The downloaded file does not match the expected hash. */
    HASH_MISMATCH
}
