// Stand-in for the Usercentrics consent SDK (com.usercentrics.sdk), which no registry serves.
package com.usercentrics.sdk;

import java.util.List;

/** IAB TCF data of the active setting. */
public final class TCFData {
    private final String tcString;
    private final List<UsercentricsServiceConsent> vendors;

    public TCFData(String tcString, List<UsercentricsServiceConsent> vendors) {
        this.tcString = tcString;
        this.vendors = vendors;
    }

    public String getTcString() {
        return tcString;
    }

    public List<UsercentricsServiceConsent> getVendors() {
        return vendors;
    }
}
