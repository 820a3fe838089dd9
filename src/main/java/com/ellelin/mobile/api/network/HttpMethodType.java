package com.ellelin.mobile.api.network;

/**
 * HTTP method of an HttpRequest. Decoded from native code by ordinal, so the order is part of the
 * protocol.
 */
public enum HttpMethodType {
    GET,
    POST,
    PUT,
    DELETE,
    HEAD,
    PATCH
}
