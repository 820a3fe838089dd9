/*
 * Holds the details of one ad impression as a mutable bean: revenue, placement, auction, creative
 * and bid-floor data. The constructor starts every String field at "" (currency at "USD"), every
 * number at 0 and the bid-floor map at null. Most String setters ignore null, so a field keeps its
 * earlier value. toString renders every field for logging. In AdRevenue, an instance is filled
 * from a LevelPlay impression, given bid-floor values copied from a matching AdInfo, and then
 * passed to revenue listeners.
 */
package com.ellelin.mobile.api.advertising;

import androidx.annotation.NonNull;

import java.util.Map;

public class ImpressionLevelData {
    private String demandSource;
    private String impressionId;
    private double netPayout;
    private String placementType;
    private String priceAccuracy;
    private String renderingSDK;
    private String countryCode;
    private String currency;
    private String instanceId;
    private String placement;
    private String ab;
    private String segmentName;
    private String encryptedCpm;
    private String mediationAdUnitId;
    private String mediationAdUnitName;
    private double conversionValue;
    private String creativeId;
    private double bidFloor;
    /**
     * Maps a bid-floor value to a name. It is null until setBidFloorToName is called, so callers
     * must null-check it. toString prints it only when it is non-null and non-empty.
     */
    private Map<Double, String> bidFloorToName;
    private double bidFloorsPrediction;

    /**
     * Defaults are chosen so the getters for fields behind null-ignoring setters never return
     * null. An impression with no data still prints and reports as empty strings and zeros.
     */
    public ImpressionLevelData() {
        this.demandSource = "";
        this.impressionId = "";
        this.netPayout = 0;
        this.placementType = "";
        this.priceAccuracy = "";
        this.renderingSDK = "";
        this.countryCode = "";
        // Currency is the only field with a non-empty default, so an instance whose currency was
        // never set reports "USD".
        this.currency = "USD";
        this.instanceId = "";
        this.placement = "";
        this.ab = "";
        this.segmentName = "";
        this.encryptedCpm = "";
        this.mediationAdUnitId = "";
        this.mediationAdUnitName = "";
        this.conversionValue = 0;
        this.creativeId = "";
        this.bidFloor = 0;
        this.bidFloorToName = null;
        this.bidFloorsPrediction = 0;
    }

    public String getAB() {
        return ab;
    }

    public double getBidFloor() {
        return bidFloor;
    }

    public Map<Double, String> getBidFloorToName() {
        return bidFloorToName;
    }

    public double getBidFloorsPrediction() {
        return bidFloorsPrediction;
    }

    public double getConversionValue() { return conversionValue; }

    public String getCountryCode() {
        return countryCode;
    }

    public String getCreativeId() { return creativeId; }

    public String getCurrency() {
        return currency;
    }

    public String getDemandSource() {
        return demandSource;
    }

    public String getEncryptedCpm() {
        return encryptedCpm;
    }

    public String getImpressionId() {
        return impressionId;
    }

    public String getInstanceId() {
        return instanceId;
    }

    public String getMediationAdUnitId() { return mediationAdUnitId; }

    public String getMediationAdUnitName() { return mediationAdUnitName; }

    public double getNetPayout() {
        return netPayout;
    }

    public String getPlacement() {
        return placement;
    }

    public String getPlacementType() {
        return placementType;
    }

    public String getPriceAccuracy() {
        return priceAccuracy;
    }

    public String getRenderingSDK() {
        return renderingSDK;
    }

    public String getSegmentName() {
        return segmentName;
    }

    /**
     * A null argument is ignored and the previous value is kept. Setting "x" and then null leaves
     * "x". The other setters that start with a null check behave the same way.
     */
    public void setAB(String ab) {
        if (ab != null) {
            this.ab = ab;
        }
    }

    public void setBidFloor(double bidFloor) { this.bidFloor = bidFloor; }

    /**
     * The map reference is stored as given, not copied, so later changes to the caller's map show
     * up here and in toString. null is accepted.
     */
    public void setBidFloorToName(Map<Double, String> bidFloorToName) { this.bidFloorToName = bidFloorToName; }

    public void setBidFloorsPrediction(double bidFloorsPrediction) {
        this.bidFloorsPrediction = bidFloorsPrediction;
    }

    public void setConversionValue(double conversionValue) { this.conversionValue = conversionValue; }

    public void setCountryCode(String countryCode) {
        if (countryCode != null) {
            this.countryCode = countryCode;
        }
    }

    /**
     * Unlike the null-checked setters, this stores null as given, so getCreativeId can then return
     * null. setMediationAdUnitId and setMediationAdUnitName behave the same way.
     */
    public void setCreativeId(String creativeId) { this.creativeId = creativeId; }

    public void setCurrency(String currency) {
        if (currency != null) {
            this.currency = currency;
        }
    }

    public void setDemandSource(String demandSource) {
        if (demandSource != null) {
            this.demandSource = demandSource;
        }
    }

    public void setEncryptedCpm(String encryptedCpm) {
        if (encryptedCpm != null) {
            this.encryptedCpm = encryptedCpm;
        }
    }

    public void setImpressionId(String impressionId) {
        if (impressionId != null) {
            this.impressionId = impressionId;
        }
    }

    public void setInstanceId(String instanceId) {
        if (instanceId != null) {
            this.instanceId = instanceId;
        }
    }

    public void setMediationAdUnitId(String mediationAdUnitId) { this.mediationAdUnitId = mediationAdUnitId; }

    public void setMediationAdUnitName(String mediationAdUnitName) { this.mediationAdUnitName = mediationAdUnitName; }

    public void setNetPayout(double netPayout) {
        this.netPayout = netPayout;
    }

    public void setPlacement(String placement) {
        if (placement != null) {
            this.placement = placement;
        }
    }

    public void setPlacementType(String placementType) {
        if (placementType != null) {
            this.placementType = placementType;
        }
    }

    public void setPriceAccuracy(String priceAccuracy) {
        if (priceAccuracy != null) {
            this.priceAccuracy = priceAccuracy;
        }
    }

    public void setRenderingSDK(String renderingSDK) {
        if (renderingSDK != null) {
            this.renderingSDK = renderingSDK;
        }
    }

    public void setSegmentName(String segmentName) {
        if (segmentName != null) {
            this.segmentName = segmentName;
        }
    }

    @Override
    @NonNull
    public String toString() {
        // Swaps the braces of the map's string form for brackets. A map that prints as {0.5=low}
        // becomes [0.5=low]. Every brace is replaced, including any inside names. A null or empty
        // map gives "".
        final String floorToName =
                bidFloorToName != null && !bidFloorToName.isEmpty()
                        ? bidFloorToName.toString().replace('{', '[').replace('}', ']')
                        : "";
        // String fields are wrapped in single quotes and numeric fields are not. The field order
        // matches the declaration order.
        return "ImpressionLevelData["
                + "demandSource='" + demandSource + '\''
                + ", impressionId='" + impressionId + '\''
                + ", netPayout=" + netPayout
                + ", placementType='" + placementType + '\''
                + ", priceAccuracy='" + priceAccuracy + '\''
                + ", renderingSDK='" + renderingSDK + '\''
                + ", countryCode='" + countryCode + '\''
                + ", currency='" + currency + '\''
                + ", instanceId='" + instanceId + '\''
                + ", placement='" + placement + '\''
                + ", ab='" + ab + '\''
                + ", segmentName='" + segmentName + '\''
                + ", encryptedCpm='" + encryptedCpm + '\''
                + ", mediationAdUnitId='" + mediationAdUnitId + '\''
                + ", mediationAdUnitName='" + mediationAdUnitName + '\''
                + ", conversionValue=" + conversionValue
                + ", creativeId='" + creativeId + '\''
                + ", bidFloor=" + bidFloor
                + ", bidFloorToName=" + floorToName
                + ", bidFloorsPrediction=" + bidFloorsPrediction
                + ']';
    }
}
