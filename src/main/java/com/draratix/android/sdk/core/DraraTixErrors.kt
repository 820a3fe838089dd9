/*
 * Lists the failure reasons the SDK reports, each constant overriding toString so that printing an
 * error shows a readable message rather than the constant name.
 */
package com.draratix.android.sdk.core

import androidx.annotation.Keep

/**
 * Error used for DraraTix related failures
 *
 *  > [NO_FILL] => no ad fill
 *  > [DISPLAY_ERROR] => ad failed to be displayed
 *  > [PLACEMENT_DOES_NOT_EXIST] => ad placement does not exist
 */
@Keep
enum class DraraTixErrors {

    /**
     * Only toString is overridden, so name still returns the identifier, such as NO_FILL, and
     * ordinal follows declaration order, which changes if constants are reordered.
     */
    NO_FILL {
        override fun toString() = "No Fill"
    },
    DISPLAY_ERROR {
        override fun toString() = "Display Error"
    },
    PLACEMENT_DOES_NOT_EXIST {
        override fun toString() = "Placement Does Not Exist"
    },
    /**
     * From here through INVALID_BANNER_PLACEMENT_NAME, each message tells the caller what to fix
     * on DraraTixBannerView before calling loadAd.
     */
    SDK_NOT_INITIALIZED  {
        override fun toString() = "DraraTix has not been initialized.  Please initialize DraraTix before calling loadAd on DraraTixBannerView"
    },
    AD_SIZE_NOT_SET {
        override fun toString() = "Please set the banner size before calling loadAd on DraraTixBannerView"
    },
    PLACEMENT_NAME_NOT_SET {
        override fun toString() = "Please set the placement name before calling loadAd on DraraTixBannerView"
    },
    INVALID_BANNER_PLACEMENT_NAME {
        override fun toString() = "Placement Name is invalid.  Please check value of placementName used to initialize the banner."
    },
    AD_FAILED_TO_RENDER {
        override fun toString() = "Ad failed to Render"
    }

}
