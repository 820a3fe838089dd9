// Stand-in for the ironSource LevelPlay mediation SDK (com.unity3d.mediation), which no registry serves.
package com.unity3d.mediation;

public final class LevelPlayAdError extends LevelPlayError {
    public static final int ERROR_CODE_INIT_FAILED = 508;
    public static final int ERROR_CODE_NO_AD_TO_SHOW = 509;

    private final String adId;
    private final String adUnitId;

    public LevelPlayAdError(String adId, String adUnitId, int errorCode, String errorMessage) {
        super(errorCode, errorMessage);
        this.adId = adId;
        this.adUnitId = adUnitId;
    }

    public String getAdId() {
        return adId;
    }

    public String getAdUnitId() {
        return adUnitId;
    }

    @Override
    public String toString() {
        return "LevelPlayAdError(" + getErrorCode() + ", " + getErrorMessage() + ", adUnitId=" + adUnitId + ")";
    }
}
