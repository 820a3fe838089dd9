package com.ellelin.mobile.security;

import java.io.IOException;

/**
 * Encrypted data whose length or checksum is wrong.
 */
public class EncryptionFormatException extends IOException {
    public EncryptionFormatException() {
        super("Encrypted data is damaged");
    }
}
