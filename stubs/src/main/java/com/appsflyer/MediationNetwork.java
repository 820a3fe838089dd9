// Stand-in for the AppsFlyer SDK v6 (see AppsFlyerLib): the mediation network of an ad revenue.
package com.appsflyer;

public enum MediationNetwork {
    IRONSOURCE("ironsource");

    private final String value;

    MediationNetwork(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }
}
