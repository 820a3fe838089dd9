/*
 * Calls follow the Inflater pattern: setInput while needsInput is true, then decompress until
 * finished; only decompress declares IOException.
 */
package com.ellelin.mobile.utils.compress;

import java.io.IOException;

/**
 * Inflater-like decompressor fed by CompressedInputStream.
 */
public interface Decompressor {
    void setInput(byte[] b, int off, int len);

    boolean finished();

    boolean needsInput();

    int decompress(byte[] b, int off, int len) throws IOException;

    void destroy();
}
