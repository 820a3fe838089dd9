/*
 * A plain mutable holder of the settings passed to initAdvertising and initAdQuality, filled
 * through setters before the call. It holds identifiers (app, user, segment), the placement names
 * and ad unit ids of the rewarded and interstitial formats, and five on/off switches. No field is
 * checked or derived: each getter returns exactly what its setter last stored.
 */
package com.ellelin.mobile.api.advertising;

/**
 * Mediation settings the engine sends with initAdvertising and initAdQuality.
 */
public class AdvertisingConfig {
    /**
     * The seven strings are null until set, and nothing here rejects null or empty values.
     */
    private String appId;
    private String userId;
    private String segment;
    private String rewardedPlacementName;
    private String interstitialPlacementName;
    private String interstitialAdUnitId;
    private String rewardedAdUnitId;
    /**
     * All five flags start false until their setters are called.
     */
    private boolean logging;
    private boolean childDirected;
    private boolean testSuiteEnabled;
    private boolean initRetryEnabled;
    private boolean bidFloorsEnabled;

    public String getAppId() {
        return appId;
    }

    /**
     * Setters store values as given and can be called again at any time, replacing the earlier
     * value.
     */
    public void setAppId(String appId) {
        this.appId = appId;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getSegment() {
        return segment;
    }

    public void setSegment(String segment) {
        this.segment = segment;
    }

    public String getRewardedPlacementName() {
        return rewardedPlacementName;
    }

    public void setRewardedPlacementName(String rewardedPlacementName) {
        this.rewardedPlacementName = rewardedPlacementName;
    }

    public String getInterstitialPlacementName() {
        return interstitialPlacementName;
    }

    public void setInterstitialPlacementName(String interstitialPlacementName) {
        this.interstitialPlacementName = interstitialPlacementName;
    }

    public String getInterstitialAdUnitId() {
        return interstitialAdUnitId;
    }

    public void setInterstitialAdUnitId(String interstitialAdUnitId) {
        this.interstitialAdUnitId = interstitialAdUnitId;
    }

    public String getRewardedAdUnitId() {
        return rewardedAdUnitId;
    }

    public void setRewardedAdUnitId(String rewardedAdUnitId) {
        this.rewardedAdUnitId = rewardedAdUnitId;
    }

    public boolean isLogging() {
        return logging;
    }

    public void setLogging(boolean logging) {
        this.logging = logging;
    }

    public boolean isChildDirected() {
        return childDirected;
    }

    public void setChildDirected(boolean childDirected) {
        this.childDirected = childDirected;
    }

    public boolean isTestSuiteEnabled() {
        return testSuiteEnabled;
    }

    public void setTestSuiteEnabled(boolean testSuiteEnabled) {
        this.testSuiteEnabled = testSuiteEnabled;
    }

    public boolean isInitRetryEnabled() {
        return initRetryEnabled;
    }

    public void setInitRetryEnabled(boolean initRetryEnabled) {
        this.initRetryEnabled = initRetryEnabled;
    }

    public boolean isBidFloorsEnabled() {
        return bidFloorsEnabled;
    }

    public void setBidFloorsEnabled(boolean bidFloorsEnabled) {
        this.bidFloorsEnabled = bidFloorsEnabled;
    }
}
