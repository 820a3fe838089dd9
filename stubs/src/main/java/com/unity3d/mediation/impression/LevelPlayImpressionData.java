// Stand-in for the ironSource LevelPlay mediation SDK (com.unity3d.mediation), which no registry serves.
package com.unity3d.mediation.impression;

import com.unity3d.mediation.LevelPlayAdInfo;

/**
 * Data of one shown ad. The stand-in never pays: revenue is always 0.
 */
public final class LevelPlayImpressionData {
    private final LevelPlayAdInfo adInfo;
    private final String segmentName;

    public LevelPlayImpressionData(LevelPlayAdInfo adInfo, String segmentName) {
        this.adInfo = adInfo;
        this.segmentName = segmentName;
    }

    public String getAuctionId() {
        return adInfo.getAuctionId();
    }

    public String getAdFormat() {
        return adInfo.getAdFormat();
    }

    public String getAdNetwork() {
        return adInfo.getAdNetwork();
    }

    public String getInstanceName() {
        return adInfo.getInstanceName();
    }

    public String getInstanceId() {
        return adInfo.getInstanceId();
    }

    public String getCountry() {
        return adInfo.getCountry();
    }

    public String getPlacement() {
        return adInfo.getPlacementName();
    }

    public Double getRevenue() {
        return 0.0;
    }

    public String getPrecision() {
        return adInfo.getPrecision();
    }

    public String getAb() {
        return adInfo.getAb();
    }

    public String getSegmentName() {
        return segmentName;
    }

    public String getEncryptedCPM() {
        return adInfo.getEncryptedCPM();
    }

    public String getMediationAdUnitId() {
        return adInfo.getAdUnitId();
    }

    /**
     * Gives the ad unit id, as LevelPlayAdInfo.getAdUnitName does, where the real SDK reports the
     * unit's name.
     */
    public String getMediationAdUnitName() {
        return adInfo.getAdUnitName();
    }

    public String getCreativeId() {
        return adInfo.getCreativeId();
    }
}
