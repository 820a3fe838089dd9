/*
 * Calls follow the Deflater pattern: setInput, then finish at end of input, then compress
 * repeatedly until finished.
 */
package com.ellelin.mobile.utils.compress;

/**
 * Deflater-like compressor fed by CompressedOutputStream.
 */
public interface Compressor {
    void setInput(byte[] b, int off, int len);

    void finish();

    boolean finished();

    boolean needsInput();

    int compress(byte[] b, int off, int len);

    void destroy();
}
