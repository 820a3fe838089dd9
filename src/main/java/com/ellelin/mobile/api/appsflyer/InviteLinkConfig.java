package com.ellelin.mobile.api.appsflyer;

/**
 * What an invite link carries: an attribution parameter, the deep link value opened by the invited
 * user, and the inviter's referrer id (afr).
 */
public final class InviteLinkConfig {
    private String attributeParameter;
    private String deeplinkValue;
    private String afr;

    public String getAttributeParameter() {
        return attributeParameter;
    }

    public void setAttributeParameter(String attributeParameter) {
        this.attributeParameter = attributeParameter;
    }

    public String getDeeplinkValue() {
        return deeplinkValue;
    }

    public void setDeeplinkValue(String deeplinkValue) {
        this.deeplinkValue = deeplinkValue;
    }

    public String getAfr() {
        return afr;
    }

    public void setAfr(String afr) {
        this.afr = afr;
    }
}
