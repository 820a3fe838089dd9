/*
 * Wraps another HTTP response and decompresses its body once, in the constructor, with the given
 * Decompressor. The content type, status code and message are copied from the wrapped response. If
 * decompression fails, the status becomes UNKNOWN_ERROR (-1), the message holds the exception
 * text, and the body is null.
 */
package com.ellelin.mobile.network;

import com.ellelin.mobile.utils.StreamUtils;
import com.ellelin.mobile.utils.compress.CompressedInputStream;
import com.ellelin.mobile.utils.compress.Decompressor;

import java.io.ByteArrayInputStream;
import java.io.IOException;

public final class UnzippedHttpResponse implements HttpResponse {
    private final int statusCode;
    private final byte[] bytes;
    private final String statusMessage;
    private final String contentType;

    public UnzippedHttpResponse(HttpResponse httpResponse, Decompressor decompressor) {
        this.contentType = httpResponse.contentType();
        int sCode = httpResponse.statusCode();
        String sMessage = httpResponse.statusMessage();
        byte[] bytesForStreams = httpResponse.getResult();
        CompressedInputStream is = new CompressedInputStream(new ByteArrayInputStream(bytesForStreams), decompressor);
        byte[] bytesForResponse = null;
        try {
            bytesForResponse = StreamUtils.streamToByteArray(is, bytesForStreams.length);
        } catch (IOException e) {
            e.printStackTrace();
            // Callers only see the failure through this status code and message, because the
            // exception is not rethrown.
            sCode = HttpResponseHandler.UNKNOWN_ERROR;
            sMessage = e.toString();
        } finally {
            // Closing in the finally block releases the stream after both success and failure.
            StreamUtils.close(is);
        }
        this.bytes = bytesForResponse;
        this.statusCode = sCode;
        this.statusMessage = sMessage;
    }

    @Override
    public int statusCode() {
        return statusCode;
    }

    @Override
    public byte[] getResult() {
        return bytes;
    }

    @Override
    public String contentType() {
        return contentType;
    }

    @Override
    public String statusMessage() {
        return statusMessage;
    }

    @Deprecated
    @Override
    public String getResultAsString() {
        // Bytes are null only after a failed decompression, so callers get an empty string then;
        // the decoding uses the platform default charset.
        return bytes == null ? "" : new String(bytes);
    }
}
