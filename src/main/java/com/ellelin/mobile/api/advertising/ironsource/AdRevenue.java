/*
 * Turns each LevelPlay impression callback into an ImpressionLevelData and reports it in two
 * places. The SDK's impression fields are copied in, with the auction id stored as the impression
 * id. BidFloorsHelper is then asked for a cached AdInfo with the same auction id, and if one is
 * found, its bid-floor values are copied in. The result is logged to AppsFlyer synchronously on
 * the callback thread. After that, every registered AdRevenueListener is notified through the
 * rendering-thread runner, in registration order.
 */
package com.ellelin.mobile.api.advertising.ironsource;

import com.appsflyer.AFAdRevenueData;
import com.appsflyer.AppsFlyerLib;
import com.appsflyer.MediationNetwork;
import com.unity3d.mediation.impression.LevelPlayImpressionData;
import com.unity3d.mediation.impression.LevelPlayImpressionDataListener;
import com.ellelin.mobile.api.advertising.AdInfo;
import com.ellelin.mobile.api.advertising.AdRevenueListener;
import com.ellelin.mobile.api.advertising.ImpressionLevelData;
import com.ellelin.mobile.utils.RenderingThreadRunner;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

class AdRevenue implements LevelPlayImpressionDataListener {
    private final RenderingThreadRunner renderingThreadRunner = new RenderingThreadRunner();
    /**
     * A plain list, so a listener added twice is notified twice. removeAdRevenueListener removes
     * only the first matching entry.
     */
    private final List<AdRevenueListener> adRevenueListeners = new ArrayList<>();
    private final BidFloorsHelper bidFloorsHelper;

    public AdRevenue(BidFloorsHelper bidFloorsHelper) {
        this.bidFloorsHelper = bidFloorsHelper;
    }

    public void addAdRevenueListener(AdRevenueListener listener) {
        adRevenueListeners.add(listener);
    }

    public void removeAdRevenueListener(AdRevenueListener listener) {
        adRevenueListeners.remove(listener);
    }

    /**
     * The null check is defensive. setDemandSource ignores null and the default is "", so in
     * practice only the empty case returns early here. When it does, no AppsFlyer event is sent.
     */
    private void logAdRevenue(ImpressionLevelData impressionData) {
        if (impressionData.getDemandSource() == null || impressionData.getDemandSource().isEmpty()) {
            // Nothing to report without a demand source.
            return;
        }
        // Extra event parameters are copied from the impression. Each value is a String, and empty
        // strings are sent as they are when a field was never set.
        final Map<String, Object> additionalParams = new HashMap<>();
        additionalParams.put("country", impressionData.getCountryCode());
        additionalParams.put("ad_unit", impressionData.getInstanceId());
        additionalParams.put("ad_type", impressionData.getPlacementType());
        additionalParams.put("impressionId", impressionData.getImpressionId());
        additionalParams.put("ab", impressionData.getAB());
        additionalParams.put("segmentName", impressionData.getSegmentName());
        additionalParams.put("renderingSdk", impressionData.getRenderingSDK());
        additionalParams.put("encryptedCPM", impressionData.getEncryptedCpm());
        additionalParams.put("priceAccuracyName", impressionData.getPriceAccuracy());
        // The revenue amount is the net payout. It stays 0 when the SDK reports no revenue.
        final AFAdRevenueData adRevenueData = new AFAdRevenueData(
                impressionData.getDemandSource(),
                MediationNetwork.IRONSOURCE,
                "USD",
                impressionData.getNetPayout());
        AppsFlyerLib.getInstance().logAdRevenue(adRevenueData, additionalParams);
    }

    @Override
    public void onImpressionSuccess(LevelPlayImpressionData impressionData) {
        final ImpressionLevelData impressionLevelData = new ImpressionLevelData();

        // The auction id goes into impressionId. BidFloorsHelper.findMatchingAdInfo compares that
        // value with each cached AdInfo's auction id, so this mapping is what makes the bid-floor
        // lookup work.
        impressionLevelData.setImpressionId(impressionData.getAuctionId());
        impressionLevelData.setPlacementType(impressionData.getAdFormat());
        impressionLevelData.setDemandSource(impressionData.getAdNetwork());
        impressionLevelData.setRenderingSDK(impressionData.getInstanceName());
        impressionLevelData.setInstanceId(impressionData.getInstanceId());
        impressionLevelData.setCountryCode(impressionData.getCountry());
        impressionLevelData.setPlacement(impressionData.getPlacement());

        // getRevenue returns a boxed value. The null check avoids an unboxing NullPointerException
        // and leaves netPayout at its default of 0.
        if (impressionData.getRevenue() != null) {
            impressionLevelData.setNetPayout(impressionData.getRevenue());
        }

        impressionLevelData.setPriceAccuracy(impressionData.getPrecision());
        impressionLevelData.setAB(impressionData.getAb());
        impressionLevelData.setSegmentName(impressionData.getSegmentName());
        impressionLevelData.setEncryptedCpm(impressionData.getEncryptedCPM());
        impressionLevelData.setMediationAdUnitId(impressionData.getMediationAdUnitId());
        impressionLevelData.setMediationAdUnitName(impressionData.getMediationAdUnitName());
        impressionLevelData.setCreativeId(impressionData.getCreativeId());

        // When no cached AdInfo matches, the bid floor and prediction stay 0 and the floor-name
        // map stays null.
        final AdInfo adInfo = bidFloorsHelper.findMatchingAdInfo(impressionLevelData);
        if (adInfo != null) {
            impressionLevelData.setBidFloor(adInfo.getBidFloor());
            impressionLevelData.setBidFloorToName(adInfo.getBidFloorToName());
            impressionLevelData.setBidFloorsPrediction(adInfo.getBidFloorsPrediction());
        }

        // AppsFlyer.
        logAdRevenue(impressionLevelData);
        // Registered listeners, on the rendering thread.
        renderingThreadRunner.run(() -> notifyListeners(impressionLevelData));
    }

    /**
     * Runs on the rendering thread through renderingThreadRunner. Each listener receives the same
     * ImpressionLevelData instance, so a change made by one listener is seen by the ones after it.
     */
    void notifyListeners(ImpressionLevelData impressionData) {
        for (AdRevenueListener listener : adRevenueListeners) {
            listener.onAdRevenueReceived(impressionData);
        }
    }
}
