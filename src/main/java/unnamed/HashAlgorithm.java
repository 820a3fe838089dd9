package unnamed;

/**
 * A running hash function (see the android/digest wrappers).
 */
public interface HashAlgorithm {
    /**
     * Adds input[from] up to, not including, input[to].
     */
    void update(byte[] input, int from, int to);

    /**
     * Writes the first length bytes of the hash (big-endian) to out at offset and starts over.
     */
    void doFinal(byte[] out, int offset, int length);

    int getDigestSize();

    void reset();
}
