package com.ellelin.mobile.api.advertising.offerwall;

/**
 * The player's spending segment. Sent by the engine as the ordinal: keep this order.
 */
public enum OfferwallUserSegment {
    UNKNOWN,
    NON_PAYER,
    PAYER,
    VIP
}
