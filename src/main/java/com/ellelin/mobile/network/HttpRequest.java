package com.ellelin.mobile.network;

import java.nio.charset.StandardCharsets;

/**
 * Request for the old HTTP path: a method name ("GET", "POST"), the URL, the content and its type.
 * For GET the content is the query string, for POST the body.
 */
public class HttpRequest {
    private final String method;
    private String url;
    private String type = "application/octet-stream";
    private byte[] content;
    private int timeOut;

    public HttpRequest(String method) {
        this.method = method;
    }

    public String getMethod() {
        return method;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public int getTimeOut() {
        return timeOut;
    }

    public void setTimeOut(int timeOut) {
        this.timeOut = timeOut;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    /**
     * May be null when no content was set.
     */
    public byte[] getContent() {
        return content;
    }

    public void setContent(byte[] content) {
        this.content = content;
    }

    public void setContent(String content) {
        this.content = content.getBytes(StandardCharsets.UTF_8);
    }

    /**
     * params alternate name, value; only values are encoded: {"a","1 2","b","x"} gives "a=1+2&b=x"
     * (the api.network request's encoding).
     */
    public String urlEncode(String[] params) {
        return new com.ellelin.mobile.api.network.HttpRequest().urlEncode(params);
    }
}
