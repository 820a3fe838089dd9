package com.ellelin.mobile.api.consentmanagement;

/**
 * Sent to native code by ordinal.
 */
public enum ConsentError {
    SETUP_FAILED,
    RESET_FAILED
}
