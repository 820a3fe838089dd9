/*
 * Maps a HashType to a newly built Digest on every call, so callers never share hashing state.
 */
package com.ellelin.mobile.android.digest;

import com.ellelin.mobile.api.network.HashType;
import com.ellelin.mobile.digest.Digest;

import unnamed.EventConfig;

public final class DigestFactory {
    public static Digest createDigest(HashType type) throws IllegalArgumentException {
        switch (type) {
            case MD5:
                return new DigestMD5();
            case XXH64:
                return new DigestXXH64();
            case XXH3_64:
                return new DigestXXH364();
            case XXH3_128:
                return new DigestXXH3128();
            default:
                // Any other HashType value is handed here with a message; null is returned only if
                // this helper returns normally instead of throwing.
                EventConfig.throwIllegalArgument(type, "Unsupported hashing algorithm: ");
                return null;
        }
    }
}
