/*
 * A mutable description of an outgoing HTTP call: URL, method, body bytes, type, headers, and two
 * timeouts that each default to 15000. urlEncode turns alternating name and value strings into a
 * form-encoded string.
 */
package com.ellelin.mobile.api.network;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class HttpRequest  {
    private String url, type;
    private byte[] content;
    private int retryPolicyTimeout = 15000;
    private HttpHeader[] headers;
    private HttpMethodType httpMethodType;
    private long callTimeoutMs = 15000;

    public HttpRequest() {
    }

    /**
     * The parameter order differs from the field order: retryPolicyTimeout comes first and
     * callTimeoutMs comes last.
     */
    public HttpRequest(int retryPolicyTimeout, byte[] content, String url, String type, HttpHeader[] headers, HttpMethodType httpMethodType, long callTimeoutMs) {
        this.retryPolicyTimeout = retryPolicyTimeout;
        this.content = content;
        this.url = url;
        this.type = type;
        this.headers = headers;
        this.httpMethodType = httpMethodType;
        this.callTimeoutMs = callTimeoutMs;
    }

    public HttpRequest(HttpMethodType httpMethodType) {
        this.httpMethodType = httpMethodType;
    }

    public long getCallTimeoutMs() {
        return callTimeoutMs;
    }

    /**
     * Never returns null. A missing body gives a new empty array on each call, while a set body is
     * returned as the same array object.
     */
    public byte[] getContent() {
        return content == null ? new byte[0] : content;
    }

    public HttpHeader[] getHeaders() {
        return headers;
    }

    public HttpMethodType getHttpMethodType() {
        return httpMethodType;
    }

    public int getRetryPolicyTimeout() {
        return retryPolicyTimeout;
    }

    public String getType() {
        return type;
    }

    public String getUrl() {
        return url;
    }

    public void setCallTimeoutMs(long callTimeoutMs) {
        this.callTimeoutMs = callTimeoutMs;
    }

    public void setContent(byte[] content) {
        this.content = content;
    }

    public void setHeaders(HttpHeader[] headers) {
        this.headers = headers;
    }

    public void setHttpMethodType(HttpMethodType httpMethodType) {
        this.httpMethodType = httpMethodType;
    }

    public void setRetryPolicyTimeout(int retryPolicyTimeout) {
        this.retryPolicyTimeout = retryPolicyTimeout;
    }

    public void setType(String type) {
        this.type = type;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    /**
     * Reads params as name, value, name, value. An odd length throws
     * ArrayIndexOutOfBoundsException when it reads the missing value, and an empty array gives an
     * empty string. Only the values are UTF-8 encoded, and names are appended raw. For example,
     * {"q", "a b", "n", "1"} gives q=a+b&n=1.
     */
    public String urlEncode(String[] params) {
        StringBuilder sb = new StringBuilder();
        for (int i=0; i<params.length;)
        {
            String name = params[i++];
            String value = params[i++];
            try {
                value = URLEncoder.encode(value, "utf-8");
            } catch (UnsupportedEncodingException e) {
                // Ignored
            }
            sb.append(name);
            sb.append("=");
            sb.append(value);
            // Checked after both reads, so the separator appears only between pairs and never at
            // the end.
            if (i<params.length)
                sb.append("&");
        }
        return sb.toString();
    }
}
