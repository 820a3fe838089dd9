/*
 * Builds a multipart/form-data POST body in memory. Each add call appends one part, opened by the
 * instance's boundary line, to a shared byte buffer. closeBody writes the closing delimiter and
 * hands the finished bytes to the request, so it must come after the last field.
 */
package com.ellelin.mobile.android.network;

import com.ellelin.mobile.network.HttpRequest;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;

/**
 * POST with a multipart/form-data body. Fields are added in order; closeBody ends the body and
 * makes it the request's content.
 */
public class MultipartRequest extends HttpRequest {
    private static final String LINE_FEED = "\r\n";

    /**
     * Fixed for the life of the request and shared by the Content-Type header and every part
     * delimiter; at a clock reading of 12345 ms it is "boundary12345".
     */
    private final String boundary = "boundary" + System.currentTimeMillis();
    private final ByteArrayOutputStream body = new ByteArrayOutputStream();

    public MultipartRequest() {
        super("POST");
        // The header must name the same boundary the parts are written with, or a server cannot
        // split the body.
        setType("multipart/form-data; boundary=" + boundary);
    }

    public void addFormField(String name, String value) {
        writeString("--" + boundary + LINE_FEED
                + "Content-Disposition: form-data; name=\"" + name + "\"" + LINE_FEED
                + "Content-Type: text/plain; charset=utf-8" + LINE_FEED
                + LINE_FEED
                + value + LINE_FEED);
    }

    public void addBinaryField(String name, byte[] value) throws IOException {
        writeString("--" + boundary + LINE_FEED
                + "Content-Disposition: form-data; name=\"" + name + "\"; filename=\"" + name + "\"" + LINE_FEED
                + "Content-Type: application/octet-stream" + LINE_FEED
                + "Content-Transfer-Encoding: binary" + LINE_FEED
                + LINE_FEED);
        // The bytes go in as they are, with no escaping, between the part headers and the trailing
        // CRLF.
        body.write(value);
        writeString(LINE_FEED);
    }

    public void closeBody() {
        writeString("--" + boundary + "--" + LINE_FEED);
        // Content is a snapshot of the buffer taken here, so a field added after this call is not
        // in the request content.
        setContent(body.toByteArray());
    }

    private void writeString(String s) {
        // Text is always encoded as UTF-8, matching the charset the text parts declare.
        byte[] bytes = s.getBytes(StandardCharsets.UTF_8);
        body.write(bytes, 0, bytes.length);
    }
}
