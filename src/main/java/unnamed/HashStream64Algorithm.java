/*
 * Adapts a 64-bit hash4j HashStream64 to HashAlgorithm: update feeds a byte range, and doFinal
 * writes the result big-endian, then resets the stream so the object can hash again; XxHash3128
 * also uses putLong for its own output.
 */
package unnamed;

import com.dynatrace.hash4j.hashing.HashStream64;

/**
 * A HashAlgorithm over a 64-bit hash4j stream; the hash is written big-endian, xxHash's canonical
 * form.
 */
final class HashStream64Algorithm implements HashAlgorithm {
    private final HashStream64 stream;

    HashStream64Algorithm(HashStream64 stream) {
        this.stream = stream;
    }

    /**
     * Writes the value's 8 bytes from most to least significant: offset+7 gets the lowest byte, so
     * 0x0102030405060708L becomes 01 02 … 08.
     */
    static void putLong(byte[] out, int offset, long value) {
        for (int i = 7; i >= 0; i--) {
            out[offset + i] = (byte) value;
            value >>>= 8;
        }
    }

    @Override
    public void update(byte[] input, int from, int to) {
        // to is exclusive, so the count is to - from; from=2, to=5 hashes bytes 2, 3 and 4.
        stream.putBytes(input, from, to - from);
    }

    @Override
    public void doFinal(byte[] out, int offset, int length) {
        byte[] canonical = new byte[8];
        putLong(canonical, 0, stream.getAsLong());
        System.arraycopy(canonical, 0, out, offset, length);
        stream.reset();
    }

    @Override
    public int getDigestSize() {
        return 8;
    }

    @Override
    public void reset() {
        stream.reset();
    }
}
