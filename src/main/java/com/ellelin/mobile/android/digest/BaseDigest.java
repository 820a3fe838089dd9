/*
 * Adapts a HashAlgorithm engine to the Digest API: each instance builds one engine when
 * constructed and forwards appending, finishing, length queries and reset to it.
 */
package com.ellelin.mobile.android.digest;

import com.ellelin.mobile.digest.Digest;

import unnamed.HashAlgorithm;

abstract class BaseDigest extends Digest {
    /**
     * Initialized during BaseDigest construction, before any subclass fields are set, so
     * createDigestOfAlgorithm must not read subclass instance state.
     */
    protected final HashAlgorithm digest = createDigestOfAlgorithm();

    @Override
    public void append(byte[] data, int from, int to) {
        digest.update(data, from, to);
    }

    @Override
    public void digest(byte[] out, int offset) {
        digest.doFinal(out, offset, getDigestLength());
    }

    @Override
    public int getDigestLength() {
        return digest.getDigestSize();
    }

    @Override
    public void reset() {
        digest.reset();
    }

    public abstract HashAlgorithm createDigestOfAlgorithm();
}
