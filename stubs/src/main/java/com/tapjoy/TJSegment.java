// Stand-in for the Tapjoy offerwall SDK (com.tapjoy), which no registry serves.
package com.tapjoy;

public enum TJSegment {
    NON_PAYER,
    PAYER,
    VIP,
    UNKNOWN
}
