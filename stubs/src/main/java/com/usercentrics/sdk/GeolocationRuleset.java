// Stand-in for the Usercentrics consent SDK (com.usercentrics.sdk), which no registry serves.
package com.usercentrics.sdk;

/** The setting a rule set applies at the user's location, and whether a banner is required there. */
public final class GeolocationRuleset {
    private final String activeSettingsId;
    private final boolean bannerRequiredAtLocation;

    public GeolocationRuleset(String activeSettingsId, boolean bannerRequiredAtLocation) {
        this.activeSettingsId = activeSettingsId;
        this.bannerRequiredAtLocation = bannerRequiredAtLocation;
    }

    public String getActiveSettingsId() {
        return activeSettingsId;
    }

    public boolean getBannerRequiredAtLocation() {
        return bannerRequiredAtLocation;
    }
}
