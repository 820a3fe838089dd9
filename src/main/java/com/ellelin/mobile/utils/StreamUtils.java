package com.ellelin.mobile.utils;

import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;

/**
 * Stream helpers: read a stream to its end, close without throwing.
 */
public final class StreamUtils {
    public static final byte[] EMPTY_BYTES = new byte[0];

    private static final int DEFAULT_BUFFER_SIZE = 8192;

    private StreamUtils() {
    }

    public static byte[] streamToByteArray(InputStream stream) throws IOException {
        return streamToByteArray(stream, DEFAULT_BUFFER_SIZE);
    }

    /**
     * Reads the stream to its end; sizeHint is the first buffer size. The stream is left open.
     */
    public static byte[] streamToByteArray(InputStream stream, int sizeHint) throws IOException {
        ByteArrayOutputStream result = new ByteArrayOutputStream(Math.max(sizeHint, 16));
        byte[] buffer = new byte[Math.max(sizeHint, 1024)];
        int read;
        while ((read = stream.read(buffer)) != -1) {
            result.write(buffer, 0, read);
        }
        return result.toByteArray();
    }

    public static void close(Closeable closeable) {
        if (closeable == null) {
            return;
        }
        try {
            closeable.close();
        } catch (IOException ignored) {
            // Closing is best effort.
        }
    }
}
