package com.ellelin.mobile.digest;

/**
 * A running hash: append data, then digest() writes getDigestLength() bytes; reset() starts over.
 */
public abstract class Digest {
    /**
     * Adds data[from] up to, not including, data[to].
     */
    public abstract void append(byte[] data, int from, int to);

    public abstract void digest(byte[] out, int offset);

    public abstract int getDigestLength();

    public abstract void reset();
}
