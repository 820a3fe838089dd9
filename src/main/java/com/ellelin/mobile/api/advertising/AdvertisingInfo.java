/*
 * Holds the SDK version strings reported by the plugin; the no-argument constructor yields a
 * single "Version unknown" entry, and the getter returns the stored array itself.
 */
package com.ellelin.mobile.api.advertising;

public final class AdvertisingInfo {

    private String[] sdkVersions;

    public AdvertisingInfo() {
        sdkVersions = new String[] {"Version unknown"};
    }

    public String[] getSdkVersions() {
        return sdkVersions;
    }

    public void setSdkVersions(String[] sdkVersions) {
        this.sdkVersions = sdkVersions;
    }

    public AdvertisingInfo(String[] info) {
        sdkVersions = info;
    }
}
