package unnamed;

import com.dynatrace.hash4j.hashing.Hashing;

/**
 * Makes 64-bit XXH3 (seed 0) hashers, over hash4j.
 */
public final class XxHash364 {
    public HashAlgorithm create() {
        return new HashStream64Algorithm(Hashing.xxh3_64().hashStream());
    }
}
