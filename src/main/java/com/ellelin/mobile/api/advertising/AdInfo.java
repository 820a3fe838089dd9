/*
 * A plain mutable holder: every field is written through its setter and read through its getter,
 * with no checks of any kind. Fields start at Java defaults, so strings and adSize are null and
 * the doubles are 0.0 until they are set. Besides the mediation's report, it carries the bid floor
 * the ad was loaded for, the table of floor values to names, and a floor prediction.
 */
package com.ellelin.mobile.api.advertising;

import java.util.Map;

/**
 * One loaded ad as the mediation reports it, with the bid floor it was loaded for.
 */
public class AdInfo {
    private String adId;
    private String auctionId;
    private String adUnitId;
    private String adNetwork;
    private String instanceName;
    private String instanceId;
    private String country;
    private String precision;
    private String ab;
    private String segmentName;
    private String encryptedCPM;
    private String creativeId;
    private String adFormat;
    private String adUnitName;
    private String placementName;
    /**
     * Stays 0.0 until setRevenue is called, so a zero here cannot be told apart from a value that
     * was never set.
     */
    private double revenue;
    /**
     * Null unless set, for example for formats that have no size.
     */
    private AdSize adSize;
    private double conversionValue;
    private double bidFloor;
    /**
     * Keyed by boxed doubles, so a lookup needs the exact same value: 1.5 finds an entry stored
     * under 1.5, but 1.5000001 does not.
     */
    private Map<Double, String> bidFloorToName;
    private double bidFloorsPrediction;

    public String getAdId() {
        return adId;
    }

    public void setAdId(String adId) {
        this.adId = adId;
    }

    public String getAuctionId() {
        return auctionId;
    }

    public void setAuctionId(String auctionId) {
        this.auctionId = auctionId;
    }

    public String getAdUnitId() {
        return adUnitId;
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public String getAdNetwork() {
        return adNetwork;
    }

    public void setAdNetwork(String adNetwork) {
        this.adNetwork = adNetwork;
    }

    public String getInstanceName() {
        return instanceName;
    }

    public void setInstanceName(String instanceName) {
        this.instanceName = instanceName;
    }

    public String getInstanceId() {
        return instanceId;
    }

    public void setInstanceId(String instanceId) {
        this.instanceId = instanceId;
    }

    public String getCountry() {
        return country;
    }

    public void setCountry(String country) {
        this.country = country;
    }

    public String getPrecision() {
        return precision;
    }

    public void setPrecision(String precision) {
        this.precision = precision;
    }

    public String getAb() {
        return ab;
    }

    public void setAb(String ab) {
        this.ab = ab;
    }

    public String getSegmentName() {
        return segmentName;
    }

    public void setSegmentName(String segmentName) {
        this.segmentName = segmentName;
    }

    public String getEncryptedCPM() {
        return encryptedCPM;
    }

    public void setEncryptedCPM(String encryptedCPM) {
        this.encryptedCPM = encryptedCPM;
    }

    public String getCreativeId() {
        return creativeId;
    }

    public void setCreativeId(String creativeId) {
        this.creativeId = creativeId;
    }

    public String getAdFormat() {
        return adFormat;
    }

    public void setAdFormat(String adFormat) {
        this.adFormat = adFormat;
    }

    public String getAdUnitName() {
        return adUnitName;
    }

    public void setAdUnitName(String adUnitName) {
        this.adUnitName = adUnitName;
    }

    public String getPlacementName() {
        return placementName;
    }

    public void setPlacementName(String placementName) {
        this.placementName = placementName;
    }

    public double getRevenue() {
        return revenue;
    }

    public void setRevenue(double revenue) {
        this.revenue = revenue;
    }

    public AdSize getAdSize() {
        return adSize;
    }

    /**
     * Stores the given object itself; AdSize is mutable, so later changes made through that
     * reference show up here.
     */
    public void setAdSize(AdSize adSize) {
        this.adSize = adSize;
    }

    public double getConversionValue() {
        return conversionValue;
    }

    public double getBidFloor() {
        return bidFloor;
    }

    public void setBidFloor(double bidFloor) {
        this.bidFloor = bidFloor;
    }

    public Map<Double, String> getBidFloorToName() {
        // Returns the stored map itself, so changes the caller makes show up in this AdInfo.
        return bidFloorToName;
    }

    public void setBidFloorToName(Map<Double, String> bidFloorToName) {
        // Keeps the reference as given, and null is accepted.
        this.bidFloorToName = bidFloorToName;
    }

    public double getBidFloorsPrediction() {
        return bidFloorsPrediction;
    }

    public void setBidFloorsPrediction(double bidFloorsPrediction) {
        this.bidFloorsPrediction = bidFloorsPrediction;
    }
}
