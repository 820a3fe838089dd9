/*
 * Keeps the bid-floor setup (a floor-to-name map and a predicted floor) and a cache of AdInfo
 * keyed by ad id. The cache is fed by onAdInfoChanged and onAdLoaded, and AdRevenue later matches
 * impressions against it by auction id. ConcurrentHashMap and a volatile field let these calls
 * come from different threads. cleanUp empties both maps and resets the prediction to 0.
 */
package com.ellelin.mobile.api.advertising.ironsource;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.ellelin.mobile.api.advertising.AdInfo;
import com.ellelin.mobile.api.advertising.ImpressionLevelData;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

class BidFloorsHelper {
    private final Map<Double, String> bidFloorToName = new ConcurrentHashMap<>();
    private final Map<String, AdInfo> adIdToAdInfo = new ConcurrentHashMap<>();
    private volatile double prediction;

    public BidFloorsHelper() {
        this.prediction = 0;
    }

    public void cleanUp() {
        bidFloorToName.clear();
        adIdToAdInfo.clear();
        prediction = 0;
    }

    @Nullable
    public AdInfo findMatchingAdInfo(ImpressionLevelData impressionLevelData) {
        AdInfo result = null;
        for (AdInfo adInfo : adIdToAdInfo.values()) {
            if (adInfo.getAuctionId() != null
                    && !adInfo.getAuctionId().isEmpty()
                    && adInfo.getAuctionId().equals(impressionLevelData.getImpressionId())) {
                result = adInfo;
                break;
            }
        }
        return result;
    }

    /**
     * Returns the live internal map, not a copy, so later init or cleanUp calls change what the
     * caller sees.
     */
    public Map<Double, String> getBidFloorToName() {
        // Return the map of bid floor: name pairs.
        return bidFloorToName;
    }

    public double getPrediction() {
        // Return the predicted bid floor.
        return prediction;
    }

    /**
     * putAll merges into the existing entries. Keys from an earlier call stay until cleanUp.
     * ConcurrentHashMap rejects null keys and values, so a map containing null throws.
     */
    public void initBidFloors(Map<Double, String> bidFloorToName, double prediction) {
        // Add the bid floor: name pairs.
        this.bidFloorToName.putAll(bidFloorToName);
        this.prediction = prediction;
    }

    public void onAdInfoChanged(@NonNull AdInfo adInfo) {
        // A later AdInfo with the same ad id replaces the earlier one. A null ad id throws,
        // because ConcurrentHashMap rejects null keys.
        adIdToAdInfo.put(adInfo.getAdId(), adInfo);
    }

    public void onAdLoaded(@NonNull AdInfo adInfo) {
        adIdToAdInfo.put(adInfo.getAdId(), adInfo);
    }
}
