/*
 * Hands out MD5 HashAlgorithm objects, each wrapping its own MessageDigest, so separate hashers
 * share no state.
 */
package unnamed;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * Makes MD5 hashers, over java.security.MessageDigest.
 */
public final class Md5 {
    public static final Md5 INSTANCE = new Md5();

    private Md5() {
    }

    public HashAlgorithm create() {
        final MessageDigest md5;
        try {
            md5 = MessageDigest.getInstance("MD5");
        } catch (NoSuchAlgorithmException e) {
            // The Java platform is required to provide MD5, so this only signals a broken runtime.
            throw new IllegalStateException(e);
        }
        return new HashAlgorithm() {
            @Override
            public void update(byte[] input, int from, int to) {
                // to is exclusive and becomes MessageDigest's offset-and-count form.
                md5.update(input, from, to - from);
            }

            @Override
            public void doFinal(byte[] out, int offset, int length) {
                // digest() also resets the MessageDigest for new input; only the first length of
                // its 16 bytes are copied.
                System.arraycopy(md5.digest(), 0, out, offset, length);
            }

            @Override
            public int getDigestSize() {
                return md5.getDigestLength();
            }

            @Override
            public void reset() {
                md5.reset();
            }
        };
    }
}
