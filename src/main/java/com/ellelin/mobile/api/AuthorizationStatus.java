package com.ellelin.mobile.api;

/**
 * Whether the app may show notifications. The ordinal goes to native code, so the order is part
 * of the wire format.
 */
public enum AuthorizationStatus {
    NOT_DETERMINED,
    DENIED,
    AUTHORIZED,
    /**
     * The app may notify, but the user blocked the channel its notifications use.
     */
    DEFAULT_CHANNEL_IS_DENIED
}
