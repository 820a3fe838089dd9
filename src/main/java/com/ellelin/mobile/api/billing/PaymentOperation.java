package com.ellelin.mobile.api.billing;

/**
 * The step of a payment a result belongs to, in the order a payment goes through them. The engine
 * receives the ordinal (AndroidBillingProtocol writePaymentOperation).
 */
public enum PaymentOperation {
    PURCHASE,
    VALIDATION,
    COMPLETE,
}
