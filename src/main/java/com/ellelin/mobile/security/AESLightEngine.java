/*
 * Wraps the platform AES cipher in ECB mode without padding, so each 16-byte block is transformed
 * on its own, with no chaining between calls.
 */
package com.ellelin.mobile.security;

import java.security.GeneralSecurityException;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * AES on single 16-byte blocks with a raw key.
 */
public class AESLightEngine {
    private Cipher cipher;

    /**
     * Must run before processBlock; a key of a length AES does not accept fails in cipher.init and
     * is rethrown unchecked.
     */
    public void init(boolean forEncryption, byte[] key) {
        try {
            cipher = Cipher.getInstance("AES/ECB/NoPadding");
            cipher.init(forEncryption ? Cipher.ENCRYPT_MODE : Cipher.DECRYPT_MODE, new SecretKeySpec(key, "AES"));
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * in and out may be the same array.
     */
    public int processBlock(byte[] in, int inOff, byte[] out, int outOff) {
        try {
            // Always takes exactly 16 bytes from inOff and returns the count written, 16 for one
            // block.
            return cipher.doFinal(in, inOff, 16, out, outOff);
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }
}
