/*
 * Encodes bytes as URL-safe Base64 through java.util.Base64.
 */
package com.ellelin.mobile.security;

/**
 * Base64 with the URL- and file-name-safe alphabet.
 */
public final class Base64 {
    private Base64() {
    }

    public static String encodeWebSafe(byte[] source, boolean doPadding) {
        java.util.Base64.Encoder encoder = java.util.Base64.getUrlEncoder();
        // Without padding one input byte gives two characters, e.g. "Zg" rather than "Zg==".
        return (doPadding ? encoder : encoder.withoutPadding()).encodeToString(source);
    }
}
