package com.ellelin.mobile.api.tracking;

/**
 * Sent to native code by ordinal.
 */
public enum AgeRangeResponseType {
    ACCEPTED_SHARING,
    DECLINED_SHARING,
    PARENTAL_CONSENT_NOT_GRANTED,
    AGE_VERIFICATION_LAW_NOT_APPLICABLE,
    UNKNOWN
}
