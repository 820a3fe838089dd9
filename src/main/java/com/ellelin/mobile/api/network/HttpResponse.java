package com.ellelin.mobile.api.network;

/**
 * Response data: status code and message, content type and raw body. After the no-arg constructor,
 * statusCode is 0 and the other fields are null until set.
 */
public class HttpResponse {
    public static final String CONTENT_TYPE_APPLICATION_JSON = "application/json";
    public static final String CONTENT_TYPE_APPLICATION_ZIP = "application/zip";

    protected String contentType;
    protected int statusCode;
    protected String statusMessage;
    protected byte[] result;

    /**
     * Lowest 3xx code. The status message accompanying it is "Multiple Choices". Codes from
     * HTTP_OK up to but not including this value form the 2xx range.
     */
    public static final int HTTP_MULTIPLE_CHOICE = 300;

    /**
     * The HTTP status code indicating the request is good. The status message
     * accompanying the code is "OK".
     */
    public static final int HTTP_OK = 200;

    /**
     * The HTTP status code indicating the request is malformed. The status message
     * accompanying the code is "Bad Request".
     */
    public static final int HTTP_BAD_REQUEST = 400;

    /**
     * The HTTP status code indicating access is forbidden. The status
     * message accompanying the code is "Forbidden".
     */
    public static final int HTTP_FORBIDDEN = 403;

    /**
     * The HTTP status code indicating the URL is not found. The status message
     * accompanying the code is "Not Found".
     */
    public static final int HTTP_NOT_FOUND = 404;

    /**
     * The HTTP status code indicating the HTTP method is not allowed. The
     * status message accompanying the code is "Method Not Allowed".
     */
    public static final int HTTP_BAD_METHOD = 405;

    /**
     * The HTTP status code indicating an internal error has occurred. The
     * status message accompanying the code is "Internal Server Error".
     */
    public static final int HTTP_INTERNAL_ERROR = 500;

    /**
     * The HTTP status code indicating the HTTP method is unimplemented. The
     * status message accompanying the code is "Not Implemented".
     */
    public static final int HTTP_NOT_IMPLEMENTED = 501;

    /**
     * The HTTP status code indicating an invalid response from an upstream
     * server. The status message accompanying the code is "Bad Gateway".
     */
    public static final int HTTP_BAD_GATEWAY = 502;

    /**
     * The HTTP status code indicating the server is not available. The status
     * message accompanying the code is "Service Unavailable".
     */
    public static final int HTTP_UNAVAILABLE = 503;

    /**
     * The HTTP status code indicating no response from server. The status
     * message accompanying the code is "Gateway Timeout".
     */
    public static final int HTTP_GATEWAY_TIMEOUT = 504;

    /**
     * The HTTP status code indicating the server does not support the http
     * protocol version. The status message accompanying the code is "HTTP
     * Version Not Supported".
     */
    public static final int HTTP_VERSION = 505;

    public HttpResponse() {
    }

    /**
     * result may be null; getResult turns that into an empty array.
     */
    public HttpResponse(int statusCode, byte[] result, String contentType, String statusMessage) {
        this.statusCode = statusCode;
        this.result = result;
        this.contentType = contentType;
        this.statusMessage = statusMessage;
    }

    public String getContentType() {
        return contentType;
    }

    /**
     * Never returns null: an unset body reads as an empty array of length 0.
     */
    public byte[] getResult() {
        return result == null ? new byte[0] : result;
    }

    public String getResultAsString() {
        // Decodes with the platform default charset. contentType is not consulted, so a body in
        // another charset can decode incorrectly. An unset body gives "".
        return new String(getResult());
    }

    public int getStatusCode() {
        return statusCode;
    }

    public String getStatusMessage() {
        return statusMessage;
    }

    public void setContentType(String contentType) {
        this.contentType = contentType;
    }

    public void setResult(byte[] result) {
        this.result = result;
    }

    public void setStatusCode(int statusCode) {
        this.statusCode = statusCode;
    }

    public void setStatusMessage(String statusMessage) {
        this.statusMessage = statusMessage;
    }
}
