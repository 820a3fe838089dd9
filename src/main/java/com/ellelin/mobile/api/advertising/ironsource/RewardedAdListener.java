/*
 * Receives LevelPlay rewarded-ad callbacks, logs them, and passes each to runOnRenderingThread as
 * a RewardedCallbackTask or RewardedErrorCallbackTask. Those tasks call the static dispatch
 * methods, which call the private handlers. Load outcomes answer every OfferListener waiting in
 * askOffersSet, and show outcomes answer every VideoListener in showVideoSet. Each handler clears
 * its set after notifying, so a waiting listener hears one result. The mapped AdInfo from the
 * latest load or info change is kept in lastLoadedAdInfo for the task to read, and wasRewarded
 * carries the reward callback forward to the close.
 */
package com.ellelin.mobile.api.advertising.ironsource;

import com.unity3d.mediation.LevelPlayAdError;
import com.unity3d.mediation.LevelPlayAdInfo;
import com.unity3d.mediation.rewarded.LevelPlayReward;
import com.unity3d.mediation.rewarded.LevelPlayRewardedAdListener;
import com.ellelin.mobile.android.Log;
import com.ellelin.mobile.api.advertising.AdInfo;
import com.ellelin.mobile.api.advertising.AdvertisingError;
import com.ellelin.mobile.api.advertising.AdvertisingTypes;
import com.ellelin.mobile.api.advertising.OfferListener;
import com.ellelin.mobile.api.advertising.VideoListener;

import java.util.Set;

final class RewardedAdListener extends BaseAdListener implements LevelPlayRewardedAdListener {

    private final Log logger;
    private final double bidFloor;
    private final BidFloorsHelper bidFloorsHelper;
    /**
     * Written by onAdRewarded and read by the close task, possibly on different threads; volatile
     * makes the write visible to the reader.
     */
    private volatile boolean wasRewarded;

    public RewardedAdListener(Log logger, LevelPlayErrorMapper errorMapper, double bidFloor, BidFloorsHelper bidFloorsHelper, InternalListener internalListener) {
        super(errorMapper, internalListener);
        this.logger = logger;
        this.wasRewarded = false;
        this.bidFloor = bidFloor;
        this.bidFloorsHelper = bidFloorsHelper;
    }

    @Override
    public void onAdLoaded(LevelPlayAdInfo levelPlayAdInfo) {
        logger.debug("onAdLoaded (Rewarded): " + levelPlayAdInfo);
        // Stored before the task is posted, because the handler reads the field rather than
        // receiving the value.
        lastLoadedAdInfo = mapAdInfo(levelPlayAdInfo, bidFloor, bidFloorsHelper.getBidFloorToName(), bidFloorsHelper.getPrediction());
        runOnRenderingThread(new RewardedCallbackTask(this, 1));
    }

    /**
     * Static bridge that lets RewardedCallbackTask reach the private handler.
     */
    public static void dispatchAdLoaded(final RewardedAdListener l) {
        l.handleAdLoaded();
    }

    /**
     * Offer listeners are notified even when adInfo is null and then receive null; the bid-floor
     * helper and internal listener are told only when it is present.
     */
    private void handleAdLoaded() {
        final AdInfo adInfo = lastLoadedAdInfo;
        if (adInfo != null) {
            bidFloorsHelper.onAdLoaded(adInfo);
            internalListener.onAdLoaded(adInfo);
        }
        for (OfferListener listener : askOffersSet) {
            listener.onOffersAvailable(AdvertisingTypes.REWARD, adInfo);
        }
        // Clearing makes each pending offer request resolve once; a listener must be added again
        // to hear the next load.
        askOffersSet.clear();
    }

    @Override
    public void onAdLoadFailed(LevelPlayAdError levelPlayAdError) {
        // Error code 627 is dropped here with no log and no task, and pending offer listeners stay
        // in the set.
        if (levelPlayAdError.getErrorCode() == 627)
            return;
        logger.debug("onAdLoadFailed (Rewarded): " + levelPlayAdError);
        runOnRenderingThread(new RewardedErrorCallbackTask(this, levelPlayAdError, 1));
    }

    public static void dispatchAdLoadFailed(final RewardedAdListener l, final LevelPlayAdError e) {
        l.handleAdLoadFailed(e);
    }

    private void handleAdLoadFailed(final LevelPlayAdError e) {
        // Code 509 is reported as offers not available rather than as an error; all other codes
        // are mapped with the load flag true.
        if (e.getErrorCode() == 509) {
            for (final OfferListener listener : askOffersSet) {
                listener.onOffersNotAvailable(AdvertisingTypes.REWARD);
            }
        } else {
            final AdvertisingError error = errorMapper.map(e, true, AdvertisingTypes.REWARD);
            for (final OfferListener listener : askOffersSet) {
                listener.onOffersError(error, e.getErrorMessage(), AdvertisingTypes.REWARD);
            }
        }
        askOffersSet.clear();
    }

    @Override
    public void onAdClosed(LevelPlayAdInfo levelPlayAdInfo) {
        logger.debug("onAdClosed (Rewarded): " + levelPlayAdInfo);
        LevelPlayRewardedAdListener.super.onAdClosed(levelPlayAdInfo);
        runOnRenderingThread(new RewardedCallbackTask(this, 2));
    }

    public static void dispatchAdClosed(final RewardedAdListener l) {
        l.handleAdClosed();
    }

    private void handleAdClosed() {
        // Read once so every listener sees the same outcome: with a reward before closing, each
        // listener gets onVideoFinished, otherwise each gets onVideoAborted.
        final boolean wasRewarded = this.wasRewarded;
        final Set<VideoListener> showVideoSet = this.showVideoSet;
        if (wasRewarded) {
            for (final VideoListener listener : showVideoSet) {
                listener.onVideoFinished(AdvertisingTypes.REWARD);
            }
        } else {
            for (final VideoListener listener : showVideoSet) {
                listener.onVideoAborted(AdvertisingTypes.REWARD);
            }
        }
        // Reset so the next show starts unrewarded.
        this.wasRewarded = false;
        this.showVideoSet.clear();
    }

    @Override
    public void onAdDisplayed(LevelPlayAdInfo levelPlayAdInfo) {
        logger.debug("onAdDisplayed (Rewarded): " + levelPlayAdInfo);
    }

    @Override
    public void onAdDisplayFailed(LevelPlayAdError levelPlayAdError, LevelPlayAdInfo levelPlayAdInfo) {
        logger.debug("onAdDisplayFailed (Rewarded): " + levelPlayAdError);
        LevelPlayRewardedAdListener.super.onAdDisplayFailed(levelPlayAdError, levelPlayAdInfo);
        runOnRenderingThread(new RewardedErrorCallbackTask(this, levelPlayAdError, 0));
    }

    public static void dispatchAdDisplayFailed(final RewardedAdListener l, final LevelPlayAdError e) {
        l.handleAdDisplayFailed(e);
    }

    private void handleAdDisplayFailed(final LevelPlayAdError e) {
        // Mapped with the load flag false, unlike load failures.
        final AdvertisingError error = errorMapper.map(e, false, AdvertisingTypes.REWARD);
        for (final VideoListener listener : showVideoSet) {
            listener.onVideoError(error, e.getErrorMessage(), AdvertisingTypes.REWARD);
        }
        // Clearing here means these listeners will not also receive a close outcome from this set.
        showVideoSet.clear();
    }

    @Override
    public void onAdInfoChanged(LevelPlayAdInfo levelPlayAdInfo) {
        // Replaces the stored info used by later handlers; the task forwards it only if it is
        // non-null.
        this.lastLoadedAdInfo = mapAdInfo(levelPlayAdInfo, bidFloor, bidFloorsHelper.getBidFloorToName(), bidFloorsHelper.getPrediction());
        runOnRenderingThread(new RewardedCallbackTask(this, 0));
    }

    public static void dispatchAdInfoChanged(final RewardedAdListener l) {
        l.handleAdInfoChanged();
    }

    private void handleAdInfoChanged() {
        final AdInfo info = lastLoadedAdInfo;
        if (info != null) {
            internalListener.onAdInfoChanged(info);
            bidFloorsHelper.onAdInfoChanged(info);
        }
    }

    @Override
    public void onAdRewarded(LevelPlayReward levelPlayReward, LevelPlayAdInfo levelPlayAdInfo) {
        logger.debug("onAdRewarded (Rewarded): " + levelPlayAdInfo);
        this.wasRewarded = true;
    }

}
