/*
 * A mutable name and value pair for one HTTP header. The no-argument constructor leaves both
 * fields null until the setters fill them.
 */
package com.ellelin.mobile.api.network;

public class HttpHeader {
    private String headerField;
    private String value;

    public HttpHeader() {
    }

    public HttpHeader(String headerField, String value) {
        this.headerField = headerField;
        this.value = value;
    }

    public String getHeaderField() {
        return headerField;
    }

    public String getValue() {
        return value;
    }

    public void setHeaderField(String headerField) {
        this.headerField = headerField;
    }

    public void setValue(String value) {
        this.value = value;
    }
}
