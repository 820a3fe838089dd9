// Stand-in for the ironSource LevelPlay mediation SDK (com.unity3d.mediation), which no registry serves.
package com.unity3d.mediation;

/**
 * A stand-in ad: network "stand-in", revenue 0, no size (full-screen formats).
 */
public final class LevelPlayAdInfo {
    private final String adId;
    private final String adUnitId;
    private final String adFormat;
    private final String auctionId;
    private final String placementName;

    public LevelPlayAdInfo(String adId, String adUnitId, String adFormat, String auctionId, String placementName) {
        this.adId = adId;
        this.adUnitId = adUnitId;
        this.adFormat = adFormat;
        this.auctionId = auctionId;
        this.placementName = placementName;
    }

    LevelPlayAdInfo withPlacement(String placement) {
        return new LevelPlayAdInfo(adId, adUnitId, adFormat, auctionId, placement);
    }

    public String getAdId() {
        return adId;
    }

    public String getAdUnitId() {
        return adUnitId;
    }

    /**
     * Gives the ad unit id, where the real SDK gives the unit's own name.
     */
    public String getAdUnitName() {
        return adUnitId;
    }

    public String getAdFormat() {
        return adFormat;
    }

    public String getPlacementName() {
        return placementName;
    }

    public String getAuctionId() {
        return auctionId;
    }

    /**
     * Always empty here; the real SDK reports the user's country code.
     */
    public String getCountry() {
        return "";
    }

    /**
     * Always "A" here; the real SDK reports the user's A/B test group.
     */
    public String getAb() {
        return "A";
    }

    public String getSegmentName() {
        return LevelPlay.getSegment() == null ? "" : LevelPlay.getSegment().getSegmentName();
    }

    public String getAdNetwork() {
        return "stand-in";
    }

    public String getInstanceName() {
        return "stand-in";
    }

    public String getInstanceId() {
        return "0";
    }

    public double getRevenue() {
        return 0;
    }

    public String getPrecision() {
        return "";
    }

    public String getEncryptedCPM() {
        return "";
    }

    public String getCreativeId() {
        return "";
    }

    public LevelPlayAdSize getAdSize() {
        return null;
    }

    @Override
    public String toString() {
        return "LevelPlayAdInfo(" + adId + ", " + adUnitId + ", " + adFormat + ", auction " + auctionId + ")";
    }
}
