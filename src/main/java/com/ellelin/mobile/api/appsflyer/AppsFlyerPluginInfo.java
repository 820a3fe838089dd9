/*
 * Holder for an SDK version string. The no-argument constructor fills in a fixed placeholder, and
 * the other constructor and the setter take any value, including null.
 */
package com.ellelin.mobile.api.appsflyer;

public final class AppsFlyerPluginInfo {

    private String sdkVersion;

    public AppsFlyerPluginInfo() {
        sdkVersion = "Version unknown";
    }

    public AppsFlyerPluginInfo(String version) {
        sdkVersion = version;
    }

    public String getSdkVersion() {
        return sdkVersion;
    }

    public void setSdkVersion(String sdkVersion) {
        this.sdkVersion = sdkVersion;
    }
}
