/*
 * Wraps the platform MD5 MessageDigest: update adds bytes or a string's UTF-8 encoding, finish
 * computes the digest once and caches it, and asHex formats it.
 */
package com.ellelin.mobile.utils.security;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * Incremental MD5 digest.
 */
public final class MD5 {
    private final MessageDigest digest;
    private byte[] result;

    public MD5() {
        try {
            // Every Java platform must provide MD5, so this rethrow is not expected to run.
            digest = MessageDigest.getInstance("MD5");
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    public void update(String value) {
        byte[] bytes = value.getBytes(StandardCharsets.UTF_8);
        update(bytes, 0, bytes.length);
    }

    public void update(byte[] bytes, int off, int len) {
        digest.update(bytes, off, len);
    }

    /**
     * The 16-byte digest; later calls return the same value.
     */
    public byte[] finish() {
        // The cache matters because digest() resets the MessageDigest, so a second call would
        // otherwise return the hash of nothing.
        if (result == null) {
            result = digest.digest();
        }
        return result;
    }

    public String asHex() {
        return toHex(finish());
    }

    /**
     * Lower-case hex, two digits a byte.
     */
    public static String toHex(byte[] bytes) {
        StringBuilder sb = new StringBuilder(bytes.length * 2);
        for (byte b : bytes) {
            // High nibble first: byte 0xAB (-85 signed) gives "ab"; the & 0xf drops sign-extended
            // bits.
            sb.append(Character.forDigit((b >> 4) & 0xf, 16)).append(Character.forDigit(b & 0xf, 16));
        }
        return sb.toString();
    }
}
