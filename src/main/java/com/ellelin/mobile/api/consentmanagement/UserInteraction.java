package com.ellelin.mobile.api.consentmanagement;

/**
 * How the user closed a consent form. Sent to native code by ordinal.
 */
public enum UserInteraction {
    ACCEPT_ALL,
    DENY_ALL,
    GRANULAR,
    NO_INTERACTION
}
