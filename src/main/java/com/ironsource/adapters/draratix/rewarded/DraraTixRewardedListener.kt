/*
 * Relays DraraTix rewarded-ad playback callbacks to a mediation RewardedVideoAdListener and logs
 * them on IronLog's adapter-callback channel. Close, reward, impression and display-error events
 * reach the listener; ad start is only logged.
 */
package com.ironsource.adapters.draratix.rewarded

import com.draratix.android.sdk.core.DraraTixErrors
import com.draratix.android.sdk.placement.DraraTixRewardedShowListener
import com.draratix.android.sdk.placement.Placement
import com.ironsource.mediationsdk.adunit.adapter.listener.RewardedVideoAdListener
import com.ironsource.mediationsdk.logger.IronLog
import unnamed.mc0

class DraraTixRewardedListener(
    private val listener: RewardedVideoAdListener
) : DraraTixRewardedShowListener {

    override fun onAdStarted(placement: Placement) {
        IronLog.ADAPTER_CALLBACK.verbose()
    }

    override fun onAdClosed(placement: Placement, finished: Boolean) {
        IronLog.ADAPTER_CALLBACK.verbose()
        // The finished flag is dropped, so the listener gets the same close whether or not the ad
        // played through.
        listener.onAdClosed()
    }

    override fun onAdRewarded(placement: Placement, rewardName: String, rewardValue: Int) {
        IronLog.ADAPTER_CALLBACK.verbose()
        // Reward name and value are not passed on; the listener only learns that a reward
        // happened.
        listener.onAdRewarded()
    }

    override fun onAdImpression(placement: Placement) {
        IronLog.ADAPTER_CALLBACK.verbose()
        // The impression, not onAdStarted, is what reports the ad as opened to the listener.
        listener.onAdOpened()
    }

    override fun onAdDisplayError(placement: Placement, draraTixError: DraraTixErrors) {
        mc0.y(arrayOf<Any>(draraTixError), 1, "onAdDisplayError %s", IronLog.ADAPTER_CALLBACK)
        // The error code is the enum ordinal, so it shifts if DraraTixErrors constants are
        // reordered.
        listener.onAdShowFailed(draraTixError.ordinal, "onAdDisplayError $draraTixError")
    }
}
