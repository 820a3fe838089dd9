/*
 * Adapts a java.util.zip.Inflater to the Decompressor interface by forwarding calls to the
 * supplied inflater. Inflate format errors become IOException.
 */
package com.ellelin.mobile.utils.compress;

import java.io.IOException;
import java.util.zip.DataFormatException;
import java.util.zip.Inflater;

public class AndroidDecompressor implements Decompressor {

	private final Inflater mInflater;
	
	public AndroidDecompressor(Inflater inflater) {
		mInflater = inflater;
	}
    
    @Override
    public void setInput(byte[] b, int off, int len) {
    	mInflater.setInput(b, off, len);
    }
    
    @Override
    public boolean finished() {
    	// A stream that needs a preset dictionary is also reported as finished, because no
    	// dictionary is ever set here, so a read loop ends instead of spinning on zero-byte
    	// inflates.
    	return mInflater.finished() || mInflater.needsDictionary();
    }
    
    @Override
    public boolean needsInput() {
    	return mInflater.needsInput();
    }

	@Override
	public int decompress(byte[] b, int off, int len) throws IOException {
		final int size;
		try {
			size = mInflater.inflate(b, off, len);
		} catch (DataFormatException e) {
            // The cause is kept so callers that only handle IOException still see the format
            // error.
            throw new IOException(e);
		}
        return size;
	}

	@Override
	public void destroy() {
		// Releases the inflater's native memory.
		mInflater.end();
	}
}
