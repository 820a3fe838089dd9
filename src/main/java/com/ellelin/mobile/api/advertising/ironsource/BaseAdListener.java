/*
 * Base for LevelPlay per-format listeners, holding the state each format shares. askOffersSet and
 * showVideoSet are sets of pending offer and video listeners. Subclasses such as
 * InterstitialAdListener notify them and then clear them, so each registration covers one load or
 * one show. A HashSet keeps a listener added twice only once. lastLoadedAdInfo is written on the
 * SDK callback thread and read later inside runOnRenderingThread tasks, which is why it is
 * volatile. mapAdInfo turns LevelPlayAdInfo into the plugin's AdInfo.
 */
package com.ellelin.mobile.api.advertising.ironsource;

import androidx.annotation.Nullable;

import com.unity3d.mediation.LevelPlayAdInfo;
import com.unity3d.mediation.LevelPlayAdSize;
import com.ellelin.mobile.api.advertising.AdInfo;
import com.ellelin.mobile.api.advertising.AdSize;
import com.ellelin.mobile.api.advertising.OfferListener;
import com.ellelin.mobile.api.advertising.VideoListener;
import com.ellelin.mobile.utils.RenderingThreadRunner;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

class BaseAdListener {
    /**
     * Filled by addOfferListener and emptied by the subclass after a load succeeds or fails.
     */
    protected final Set<OfferListener> askOffersSet = new HashSet<>();
    /**
     * Filled by addVideoListener and emptied by the subclass after the ad closes or fails to
     * display.
     */
    protected final Set<VideoListener> showVideoSet = new HashSet<>();
    protected final LevelPlayErrorMapper errorMapper;
    protected final InternalListener internalListener;
    private final RenderingThreadRunner renderingThreadRunner = new RenderingThreadRunner();
    /**
     * Stays null until the first load or info-change callback. getLastLoadedAdInfo can return null
     * before then.
     */
    protected volatile AdInfo lastLoadedAdInfo;

    public BaseAdListener(LevelPlayErrorMapper errorMapper,
                          InternalListener internalListener) {
        this.errorMapper = errorMapper;
        this.internalListener = internalListener;
    }

    public void addOfferListener(OfferListener listener) {
        askOffersSet.add(listener);
    }

    public void addVideoListener(VideoListener listener) {
        showVideoSet.add(listener);
    }

    @Nullable
    public AdInfo getLastLoadedAdInfo() {
        return lastLoadedAdInfo;
    }

    /**
     * Uses a bid floor and prediction of 0 and a new empty map. The resulting AdInfo never carries
     * a null floor-name map.
     */
    public AdInfo mapAdInfo(LevelPlayAdInfo levelPlayAdInfo) {
        return mapAdInfo(levelPlayAdInfo, 0, new HashMap<>(0), 0);
    }

    /**
     * Copies every identifying and revenue field one to one and stores the given bid-floor values
     * and map reference. A new AdInfo is built on every call.
     */
    public AdInfo mapAdInfo(LevelPlayAdInfo levelPlayAdInfo,
                            double bidFloor,
                            Map<Double, String> bidFloorToName,
                            double bidFloorsPrediction) {
        final AdInfo adInfo = new AdInfo();
        adInfo.setAdId(levelPlayAdInfo.getAdId());
        adInfo.setAdUnitId(levelPlayAdInfo.getAdUnitId());
        adInfo.setAdUnitName(levelPlayAdInfo.getAdUnitName());
        adInfo.setAdFormat(levelPlayAdInfo.getAdFormat());
        adInfo.setPlacementName(levelPlayAdInfo.getPlacementName());
        adInfo.setAuctionId(levelPlayAdInfo.getAuctionId());
        adInfo.setCountry(levelPlayAdInfo.getCountry());
        adInfo.setAb(levelPlayAdInfo.getAb());
        adInfo.setSegmentName(levelPlayAdInfo.getSegmentName());
        adInfo.setAdNetwork(levelPlayAdInfo.getAdNetwork());
        adInfo.setInstanceName(levelPlayAdInfo.getInstanceName());
        adInfo.setInstanceId(levelPlayAdInfo.getInstanceId());
        adInfo.setRevenue(levelPlayAdInfo.getRevenue());
        adInfo.setPrecision(levelPlayAdInfo.getPrecision());
        adInfo.setEncryptedCPM(levelPlayAdInfo.getEncryptedCPM());
        adInfo.setCreativeId(levelPlayAdInfo.getCreativeId());
        adInfo.setBidFloor(bidFloor);
        adInfo.setBidFloorToName(bidFloorToName);
        adInfo.setBidFloorsPrediction(bidFloorsPrediction);

        // When the SDK gives no size, the AdInfo's size is simply left unset.
        final LevelPlayAdSize levelPlayAdSize = levelPlayAdInfo.getAdSize();
        if (levelPlayAdSize != null) {
            final AdSize adSize = new AdSize();
            adSize.setWidth(levelPlayAdSize.getWidth());
            adSize.setHeight(levelPlayAdSize.getHeight());
            adSize.setAdaptive(levelPlayAdSize.isAdaptive());
            adSize.setDescription(levelPlayAdSize.getDescription());

            adInfo.setAdSize(adSize);
        }

        return adInfo;
    }

    /**
     * Final, so every subclass sends its notifications through the same runner.
     */
    public final void runOnRenderingThread(Runnable runnable) {
        renderingThreadRunner.run(runnable);
    }

    /**
     * Both methods default to no-ops, so an implementer overrides only the events it needs.
     * Subclasses call them on the rendering thread.
     */
    public interface InternalListener {
        default void onAdInfoChanged(AdInfo adInfo) {}

        default void onAdLoaded(AdInfo adInfo) {}
    }
}
