// Stand-in for the AppsFlyer SDK v6 (see AppsFlyerLib): the user's consent.
package com.appsflyer;

public final class AppsFlyerConsent {
    private final Boolean isUserSubjectToGDPR;
    private final Boolean hasConsentForDataUsage;
    private final Boolean hasConsentForAdsPersonalization;
    private final Boolean hasConsentForAdStorage;

    public AppsFlyerConsent(Boolean isUserSubjectToGDPR, Boolean hasConsentForDataUsage,
                            Boolean hasConsentForAdsPersonalization, Boolean hasConsentForAdStorage) {
        this.isUserSubjectToGDPR = isUserSubjectToGDPR;
        this.hasConsentForDataUsage = hasConsentForDataUsage;
        this.hasConsentForAdsPersonalization = hasConsentForAdsPersonalization;
        this.hasConsentForAdStorage = hasConsentForAdStorage;
    }

    public Boolean isUserSubjectToGDPR() {
        return isUserSubjectToGDPR;
    }

    public Boolean getHasConsentForDataUsage() {
        return hasConsentForDataUsage;
    }

    public Boolean getHasConsentForAdsPersonalization() {
        return hasConsentForAdsPersonalization;
    }

    public Boolean getHasConsentForAdStorage() {
        return hasConsentForAdStorage;
    }
}
