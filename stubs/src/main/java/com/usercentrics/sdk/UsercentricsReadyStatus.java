// Stand-in for the Usercentrics consent SDK (com.usercentrics.sdk), which no registry serves.
package com.usercentrics.sdk;

import java.util.List;

public final class UsercentricsReadyStatus {
    private final boolean shouldCollectConsent;
    private final List<UsercentricsServiceConsent> consents;
    private final GeolocationRuleset geolocationRuleset;

    public UsercentricsReadyStatus(boolean shouldCollectConsent, List<UsercentricsServiceConsent> consents,
                                   GeolocationRuleset geolocationRuleset) {
        this.shouldCollectConsent = shouldCollectConsent;
        this.consents = consents;
        this.geolocationRuleset = geolocationRuleset;
    }

    public boolean getShouldCollectConsent() {
        return shouldCollectConsent;
    }

    public List<UsercentricsServiceConsent> getConsents() {
        return consents;
    }

    public GeolocationRuleset getGeolocationRuleset() {
        return geolocationRuleset;
    }
}
