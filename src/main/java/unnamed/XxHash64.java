package unnamed;

import com.dynatrace.hash4j.hashing.Hashing;

/**
 * Makes classic 64-bit xxHash (XXH64, seed 0) hashers, over hash4j.
 */
public final class XxHash64 {
    public HashAlgorithm create() {
        return new HashStream64Algorithm(Hashing.xxh64().hashStream());
    }
}
