/*
 * Creates HashAlgorithm objects over a hash4j 128-bit XXH3 stream. Each create call gets its own
 * stream. doFinal writes the 16-byte result with HashStream64Algorithm.putLong, then resets the
 * stream for reuse.
 */
package unnamed;

import com.dynatrace.hash4j.hashing.HashStream128;
import com.dynatrace.hash4j.hashing.HashValue128;
import com.dynatrace.hash4j.hashing.Hashing;

/**
 * Makes 128-bit XXH3 (seed 0) hashers, over hash4j. The hash is written in xxHash's canonical
 * form: the high 64 bits, then the low 64 bits, each big-endian.
 */
public final class XxHash3128 {
    public HashAlgorithm create() {
        final HashStream128 stream = Hashing.xxh3_128().hashStream();
        return new HashAlgorithm() {
            @Override
            public void update(byte[] input, int from, int to) {
                stream.putBytes(input, from, to - from);
            }

            @Override
            public void doFinal(byte[] out, int offset, int length) {
                // The most significant bits fill bytes 0–7 and the least significant bits fill
                // bytes 8–15, each big-endian; length picks how many of these 16 bytes reach out.
                HashValue128 value = stream.get();
                byte[] canonical = new byte[16];
                HashStream64Algorithm.putLong(canonical, 0, value.getMostSignificantBits());
                HashStream64Algorithm.putLong(canonical, 8, value.getLeastSignificantBits());
                System.arraycopy(canonical, 0, out, offset, length);
                // Resetting here lets the same hasher start a new input with no separate reset
                // call.
                stream.reset();
            }

            @Override
            public int getDigestSize() {
                return 16;
            }

            @Override
            public void reset() {
                stream.reset();
            }
        };
    }
}
