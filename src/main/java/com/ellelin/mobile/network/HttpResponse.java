package com.ellelin.mobile.network;

/**
 * A response of the old HTTP path, read in full.
 */
public interface HttpResponse {
    int statusCode();

    byte[] getResult();

    String contentType();

    String statusMessage();

    String getResultAsString();
}
