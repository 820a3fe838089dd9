package com.ellelin.mobile.utils.compress;

import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;

public class CompressedInputStream extends InputStream {

    private final InputStream	stream;
    private final Decompressor  mDecompressor;
    
    private byte[] 				buf = new byte[1024];
    private byte[]				skipBuf;
    private byte[]				singleByteBuf;
    private boolean			    isEof;

    public CompressedInputStream(InputStream in, Decompressor inflater) {
        this.stream = in;
        mDecompressor = inflater;
    }

    /**
     * Reads more compressed data from the input stream into the decompressor.
     * 
     * @throws IOException when an error occurs while reading
     */
    private void fill() throws IOException {
        int len = stream.read(buf, 0, buf.length);
        if (len < 0) {
            throw new EOFException();
        }
        mDecompressor.setInput(buf, 0, len);
    }

    /*
     * Read the next byte of uncompressed data from this input stream.
     */
    @Override
    public int read() throws IOException {
        if (singleByteBuf == null) {
            singleByteBuf = new byte[1];
        }
        return read(singleByteBuf, 0, 1) < 0 ? -1 : singleByteBuf[0] & 0xff;
    }

    /*
     * Reads uncompressed data from this input stream
     */
    @Override
    public int read(byte[] buffer, int byteOffset, int byteCount) throws IOException {
        if (byteCount == 0) {
            return 0;
        }
        int size;
        do {
            if (mDecompressor.finished()) {
                isEof = true;
                return -1;
            }
            
            if (mDecompressor.needsInput()) {
                fill();
            }
            size = mDecompressor.decompress(buffer, byteOffset, byteCount);
        } while (size == 0);
        
        return size;
    }

    
    /* Skips buffers of data after having inflated.
    * 
    * This method will block until the requested number of bytes has been skipped, end of file is
    * reached or an exception is thrown.
    */
    @Override 
    public long skip(long byteCount) throws IOException {
    	if (byteCount < 0) {
    		throw new IOException();
    	}
        if (skipBuf == null) {
            skipBuf = new byte[512];
        }
    	int b = 0;
    	int left = (int)Math.min(byteCount, Integer.MAX_VALUE);
        while (b < left) {
            int skipped = (left - b < skipBuf.length ? left - b : skipBuf.length);
            int count = read(skipBuf, 0, skipped);
            if (count < 0) {
            	isEof = true;
                break;
            }
            b += count;
        }
        return b;
    }

    /**
     * Indicates whether or not this reader is ready to be read without blocking. If the result is
     * {@code true}, the next {@code read()} will not block. If the result is {@code false} this
     * reader may or may not block when {@code read()} is sent.
     */
    @Override 
    public int available() {
        return isEof ? 0 : 1;
    }
    
    /**
     * Closes this reader. This implementation closes the target stream and
     * releases any system resources associated with it.
     *
     * @throws IOException if an error occurs while closing the input stream.
     */
    @Override 
    public void close() throws IOException {
        stream.close();
        mDecompressor.destroy();
    }
}
