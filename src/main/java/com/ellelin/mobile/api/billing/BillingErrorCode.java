package com.ellelin.mobile.api.billing;

/**
 * Why a billing call failed. The engine receives the ordinal (AndroidBillingProtocol
 * writeBillingErrorCode), so the declaration order is part of the bridge's layout: UNKNOWN, the
 * default of BillingError, comes first.
 */
public enum BillingErrorCode {
    UNKNOWN,
    NO_INTERNET_CONNECTION,
    USER_CANCELED,
    BILLING_OPERATION_FAILED,
    VALIDATION_ERROR,
    PAYMENT_EVENT_ERROR,
    NOT_FATAL_ERROR,
    FEATURE_IS_NOT_SUPPORTED_ON_PLATFORM,
}
