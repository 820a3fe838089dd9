package com.ellelin.mobile.api.billing.externalbilling;

/**
 * A store's program for paying outside the store. The engine sends the ordinal
 * (AndroidBillingProtocol readExternalBillingProgram).
 */
public enum ExternalBillingProgram {
    EXTERNAL_OFFER,
    EXTERNAL_CONTENT_LINK,
}
