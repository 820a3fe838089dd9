package com.fenvavel;

/**
 * Result codes of the cross promo requests. Sent to the engine as the ordinal: keep this order.
 */
public enum VGLoadError {
    NO_ERROR,
    NETWORK_FAILURE,
    NO_PRODUCTS_FOUND,
    INTERNAL_ERROR,
    BAD_TOKEN,
    NO_CAMPAIGN_FOUND
}
