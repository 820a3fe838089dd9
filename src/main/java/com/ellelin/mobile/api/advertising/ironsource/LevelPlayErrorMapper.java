package com.ellelin.mobile.api.advertising.ironsource;

import com.ellelin.mobile.api.advertising.AdvertisingError;
import com.ellelin.mobile.api.advertising.AdvertisingTypes;
import com.unity3d.mediation.LevelPlayAdError;

/**
 * Turns LevelPlay error codes into the engine's AdvertisingError.
 */
class LevelPlayErrorMapper {
    private static final int INIT_FAILED = 508;
    private static final int NO_ADS_TO_SHOW = 509;
    private static final int NO_INTERNET = 520;
    private static final int PLACEMENT_CAPPED = 524;
    private static final int AD_UNIT_CAPPED = 526;

    /**
     * isLoad tells a failed load from a failed show; codes without a meaning of their own become
     * LOAD_FAILED or SHOW_FAILED accordingly.
     */
    public AdvertisingError map(LevelPlayAdError error, boolean isLoad, AdvertisingTypes type) {
        IronSourceSdk.LOG.debug("LevelPlay " + type + (isLoad ? " load" : " show") + " error: " + error);
        switch (error.getErrorCode()) {
            case INIT_FAILED:
                return AdvertisingError.NOT_INITIALIZED;
            case NO_ADS_TO_SHOW:
                return AdvertisingError.NONE_VIDEO;
            case NO_INTERNET:
                return AdvertisingError.NO_CONNECTION;
            case PLACEMENT_CAPPED:
            case AD_UNIT_CAPPED:
                return AdvertisingError.CAPPED;
            default:
                return isLoad ? AdvertisingError.LOAD_FAILED : AdvertisingError.SHOW_FAILED;
        }
    }
}
