package com.ellelin.mobile.utils.compress;

import java.io.IOException;
import java.io.OutputStream;

public class CompressedOutputStream extends OutputStream 
{
    private final OutputStream stream;
    private final Compressor   compressor;
    
    private byte[]	   buf = new byte[1024];
    private byte[] 		   singleByteBuf;
   
    public CompressedOutputStream(OutputStream out, Compressor deflater) {
    	stream = out;
        compressor = deflater;
    }

	@Override
	public void write(int oneByte) throws IOException {
        if (singleByteBuf == null) {
            singleByteBuf = new byte[1];
        }
        singleByteBuf[0] = (byte)(0xff & oneByte);
        write(singleByteBuf, 0, 1);
	}

	@Override
	public void write(byte[] buffer, int offset, int byteCount) throws IOException {
        if (byteCount == 0) {
            return;
        }
        compressor.setInput(buffer, offset, byteCount);
        while (!compressor.needsInput()) {
        	compress();
        }
	}
    
    /**
     * Flushes the target stream.
     *
     * @throws IOException if an error occurs while flushing the target stream.
     */
    @Override 
    public void flush() throws IOException {
        stream.flush();
    }
    
    /**
     * Finishes up the compression process without closing the stream.
     *
     * @throws IOException if an error occurs while finishing the stream.
     */
    public void finish() throws IOException {
        if (!compressor.finished()) {
            compressor.finish();
            while (!compressor.finished()) {
            	compress();
            }
        }
    }
    
    private void compress() throws IOException {
    	int b = compressor.compress(buf, 0, buf.length);
        if (b > 0) {
            stream.write(buf, 0, b);
        }
    }

    /**
     * Finishes writing compressed data, releases the compressor and closes the
     * target stream. Errors while finishing are thrown after the target stream is closed.
     *
     * @throws IOException
     *             if an I/O error occurs
     */
    @Override 
    public void close() throws IOException {
        try {
            finish();
        } finally {
            compressor.destroy();
            stream.close();
        }
    }
}
