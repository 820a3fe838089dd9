package com.ellelin.mobile.api.network;

/**
 * Hash algorithms a downloaded file can be checked with (see DigestFactory). Decoded from native
 * code by ordinal, so the order is part of the protocol.
 */
public enum HashType {
    MD5,
    XXH64,
    XXH3_64,
    XXH3_128
}
