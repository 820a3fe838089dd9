/*
 * Adapts a java.util.zip.Deflater to the Compressor interface by forwarding every call straight to
 * the deflater passed to the constructor.
 */
package com.ellelin.mobile.utils.compress;

import java.util.zip.Deflater;

public class AndroidCompressor implements Compressor {

	private final Deflater mDeflater;
    
    public AndroidCompressor(Deflater deflater) {
    	mDeflater = deflater;
    }

	@Override
	public void setInput(byte[] b, int off, int len) {
		mDeflater.setInput(b, off, len);
	}

	@Override
	public void finish() {
		mDeflater.finish();
	}

	@Override
	public boolean finished() {
		return mDeflater.finished();
	}

	@Override
	public boolean needsInput() {
		return mDeflater.needsInput();
	}

	@Override
	public int compress(byte[] b, int off, int len) {
		// Returns how many compressed bytes went into b; zero can mean the deflater needs more
		// input.
		return mDeflater.deflate(b, off, len);
	}

	@Override
	public void destroy() {
		// Frees the deflater's native memory; the wrapper is unusable afterwards.
		mDeflater.end();
	} 
}
