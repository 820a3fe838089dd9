/*
 * Mutable settings read by TapjoyOfferwall.init; fields stay null or false until set.
 */
package com.ellelin.mobile.api.advertising.offerwall;

import java.util.List;

/**
 * Offerwall settings the engine sends with init.
 */
public class OfferwallConfig {
    private String sdkKey;
    private String userId;
    private boolean childDirected;
    /**
     * Setting either this or childDirected to true marks the user as below consent age in Tapjoy.
     */
    private boolean childOrAgeUnknown;
    /**
     * May be null; each name gets a Tapjoy placement after a successful connect.
     */
    private List<String> placements;

    public String getSdkKey() {
        return sdkKey;
    }

    public void setSdkKey(String sdkKey) {
        this.sdkKey = sdkKey;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public boolean isChildDirected() {
        return childDirected;
    }

    public void setChildDirected(boolean childDirected) {
        this.childDirected = childDirected;
    }

    public boolean isChildOrAgeUnknown() {
        return childOrAgeUnknown;
    }

    public void setChildOrAgeUnknown(boolean childOrAgeUnknown) {
        this.childOrAgeUnknown = childOrAgeUnknown;
    }

    public List<String> getPlacements() {
        return placements;
    }

    public void setPlacements(List<String> placements) {
        this.placements = placements;
    }
}
