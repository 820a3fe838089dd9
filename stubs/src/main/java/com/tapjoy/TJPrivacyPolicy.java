// Stand-in for the Tapjoy offerwall SDK (com.tapjoy), which no registry serves.
package com.tapjoy;

/**
 * Values are only stored here and never read; the real SDK applies them to its privacy handling.
 */
public final class TJPrivacyPolicy {
    private volatile Boolean subjectToGDPR;
    private volatile String userConsent;
    private volatile Boolean belowConsentAge;
    private volatile String usPrivacy;

    public void setSubjectToGDPR(boolean value) {
        subjectToGDPR = value;
    }

    public void setUserConsent(String value) {
        userConsent = value;
    }

    public void setBelowConsentAge(boolean value) {
        belowConsentAge = value;
    }

    public void setUSPrivacy(String value) {
        usPrivacy = value;
    }
}
