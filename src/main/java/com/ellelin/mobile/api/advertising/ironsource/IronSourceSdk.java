/*
 * Wraps LevelPlay mediation so the engine can request, check and show rewarded and interstitial
 * ads. init stores the config, drops ad objects built under the old one, sends metadata and the
 * segment, then starts LevelPlay with at most one retry. Rewarded ad objects are built lazily, one
 * per bid floor, in a concurrent map; the single interstitial is built lazily under this object's
 * lock. A request answers at once when an ad is ready, otherwise it registers the OfferListener
 * with that ad's listener and starts a load; a show registers the VideoListener and then shows.
 * Each ad listener gets a FanOut over the matching AdInfoListener set, and impression revenue goes
 * through AdRevenue, which is registered in the constructor.
 */
package com.ellelin.mobile.api.advertising.ironsource;

import com.ellelin.mobile.AndroidLog;
import com.ellelin.mobile.android.BaseActivity;
import com.ellelin.mobile.android.Log;
import com.ellelin.mobile.api.advertising.AdInfo;
import com.ellelin.mobile.api.advertising.AdInfoListener;
import com.ellelin.mobile.api.advertising.AdRevenueListener;
import com.ellelin.mobile.api.advertising.AdvertisingConfig;
import com.ellelin.mobile.api.advertising.AdvertisingError;
import com.ellelin.mobile.api.advertising.AdvertisingTypes;
import com.ellelin.mobile.api.advertising.BuildConfig;
import com.ellelin.mobile.api.advertising.InitializationListener;
import com.ellelin.mobile.api.advertising.ManualConsentNetworkType;
import com.ellelin.mobile.api.advertising.OfferListener;
import com.ellelin.mobile.api.advertising.VideoListener;
import com.ironsource.adqualitysdk.sdk.ISAdQualityConfig;
import com.ironsource.adqualitysdk.sdk.IronSourceAdQuality;
import com.unity3d.mediation.LevelPlay;
import com.unity3d.mediation.LevelPlayConfiguration;
import com.unity3d.mediation.LevelPlayInitError;
import com.unity3d.mediation.LevelPlayInitListener;
import com.unity3d.mediation.LevelPlayInitRequest;
import com.unity3d.mediation.interstitial.LevelPlayInterstitialAd;
import com.unity3d.mediation.rewarded.LevelPlayRewardedAd;
import com.unity3d.mediation.segment.LevelPlaySegment;

import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArraySet;

/**
 * The ironSource LevelPlay mediation behind GoogleAdvertisingApi: one rewarded ad object per bid
 * floor, one interstitial ad object, impression revenue through AdRevenue.
 */
public final class IronSourceSdk {
    /**
     * Package-visible, so LevelPlayErrorMapper in this package logs through the same logger.
     */
    static final Log LOG = AndroidLog.forClass(IronSourceSdk.class);

    private final BaseActivity activity;
    private final LevelPlayErrorMapper errorMapper = new LevelPlayErrorMapper();
    /**
     * One helper shared by AdRevenue and every RewardedAdListener, so initBidFloors and
     * cleanUpBidFloors reach all of them.
     */
    private final BidFloorsHelper bidFloorsHelper = new BidFloorsHelper();
    private final AdRevenue adRevenue = new AdRevenue(bidFloorsHelper);
    /**
     * Copy-on-write sets let listeners be added or removed while FanOut iterates, and adding the
     * same listener twice keeps one entry.
     */
    private final Set<AdInfoListener> rewardedAdInfoListeners = new CopyOnWriteArraySet<>();
    private final Set<AdInfoListener> interstitialAdInfoListeners = new CopyOnWriteArraySet<>();
    /**
     * Keyed by the boxed bid floor, so requesting 1.5 twice reuses one ad object; Double.equals
     * tells 0.0 from -0.0, so those get separate entries.
     */
    private final Map<Double, RewardedAd> rewardedAds = new ConcurrentHashMap<>();
    /**
     * Built once and attached to every interstitial ad object, including those built after a
     * re-init.
     */
    private final InterstitialAdListener interstitialListener =
            new InterstitialAdListener(errorMapper, new FanOut(interstitialAdInfoListeners));
    /**
     * Written only under this object's lock; volatile so hasInterstitialAd can read it without
     * taking the lock.
     */
    private volatile LevelPlayInterstitialAd interstitialAd;
    /**
     * Empty (no ad units, no placements) until init.
     */
    private volatile AdvertisingConfig config = new AdvertisingConfig();

    /**
     * Registered at construction, so revenue reporting is in place whatever the order of later
     * init calls.
     */
    public IronSourceSdk(BaseActivity activity) {
        this.activity = activity;
        LevelPlay.addImpressionDataListener(adRevenue);
    }

    /**
     * Ad objects made before (under the config then in force) are dropped: later ones carry this one.
     */
    public void init(AdvertisingConfig config, InitializationListener listener) {
        // A null config reports an error and keeps the previous config and ad objects.
        if (config == null) {
            listener.onError(AdvertisingError.UNKNOWN_ERROR, "No advertising config");
            return;
        }
        // The config is stored before the ad objects are dropped, so objects built afterwards take
        // their ad unit ids and bid floor setting from it.
        this.config = config;
        rewardedAds.clear();
        // Cleared under the same lock as interstitialAd(), so the next call builds a new object
        // with the new interstitial ad unit id.
        synchronized (this) {
            interstitialAd = null;
        }
        // The child-directed flag is sent on every init, but the test-suite flag only when
        // enabled; a later init with it off sends no disabling value.
        LevelPlay.setMetaData("is_child_directed", String.valueOf(config.isChildDirected()));
        if (config.isTestSuiteEnabled()) {
            LevelPlay.setMetaData("is_test_suite", "enable");
        }
        // A null segment leaves any segment set earlier in force.
        if (config.getSegment() != null) {
            setSegment(config.getSegment());
        }
        // The retry flag decides whether a failed start gets a second attempt.
        startLevelPlay(config, listener, config.isInitRetryEnabled());
    }

    /**
     * With init retry enabled a failed init is tried once more before the error is reported.
     */
    private void startLevelPlay(AdvertisingConfig config, InitializationListener listener, boolean retry) {
        // The request carries the app id and user id of the config passed in, which is the same
        // one just stored.
        LevelPlayInitRequest request = new LevelPlayInitRequest.Builder(config.getAppId())
                .withUserId(config.getUserId())
                .build();
        LevelPlay.init(activity, request, new LevelPlayInitListener() {
            @Override
            public void onInitSuccess(LevelPlayConfiguration configuration) {
                LOG.debug("LevelPlay initialized");
                listener.onInitialized();
            }

            @Override
            public void onInitFailed(LevelPlayInitError error) {
                LOG.debug("LevelPlay init failed: " + error);
                // The retry passes false, so there are at most two attempts; if both fail, one
                // NOT_INITIALIZED error is reported with the second failure's message.
                if (retry) {
                    startLevelPlay(config, listener, false);
                } else {
                    listener.onError(AdvertisingError.NOT_INITIALIZED, error.getErrorMessage());
                }
            }
        });
    }

    /**
     * Uses the config passed in, not the stored one; test mode follows its test-suite flag.
     */
    public void initAdQuality(AdvertisingConfig config) {
        ISAdQualityConfig adQualityConfig = new ISAdQualityConfig.Builder()
                .setUserId(config.getUserId())
                .setTestMode(config.isTestSuiteEnabled())
                .build();
        IronSourceAdQuality.getInstance().initialize(activity, config.getAppId(), adQualityConfig);
    }

    public void shutdownAdQuality() {
        IronSourceAdQuality.getInstance().shutdown();
    }

    public void initBidFloors(Map<Double, String> bidFloorToName, double prediction) {
        // A null map is ignored and any bid floors set earlier stay.
        if (bidFloorToName != null) {
            bidFloorsHelper.initBidFloors(bidFloorToName, prediction);
        }
    }

    public void cleanUpBidFloors() {
        bidFloorsHelper.cleanUp();
    }

    /**
     * The rewarded ad object for a bid floor, made on first use. A floor of 0, or bid floors
     * switched off in the config, loads without a floor.
     */
    private RewardedAd rewardedAd(double bidFloor) {
        // computeIfAbsent builds at most one object per floor even with concurrent callers, and
        // reads the config in force at that moment.
        return rewardedAds.computeIfAbsent(bidFloor, floor -> {
            LevelPlayRewardedAd.Config.Builder builder = new LevelPlayRewardedAd.Config.Builder();
            // With bid floors enabled, floor 2.5 loads with a 2.5 floor, while 0 or a negative
            // floor loads without one; with them disabled, no floor is ever set.
            if (config.isBidFloorsEnabled() && floor > 0) {
                builder.setBidFloor(floor);
            }
            LevelPlayRewardedAd ad = new LevelPlayRewardedAd(config.getRewardedAdUnitId(), builder.build());
            // Each listener knows its floor and the shared helper, and reports to the rewarded
            // AdInfoListeners through its own FanOut.
            RewardedAdListener listener = new RewardedAdListener(LOG, errorMapper, floor, bidFloorsHelper, new FanOut(rewardedAdInfoListeners));
            ad.setListener(listener);
            return new RewardedAd(ad, listener);
        });
    }

    /**
     * Synchronized so concurrent callers cannot build two interstitial objects.
     */
    private synchronized LevelPlayInterstitialAd interstitialAd() {
        LevelPlayInterstitialAd ad = interstitialAd;
        if (ad == null) {
            ad = new LevelPlayInterstitialAd(config.getInterstitialAdUnitId());
            ad.setListener(interstitialListener);
            interstitialAd = ad;
        }
        return ad;
    }

    /**
     * A loaded ad answers at once; otherwise the listener waits for the load started here.
     */
    public void requestRewardedAd(double bidFloor, OfferListener listener) {
        // Goes through rewardedAd, so the first request for a floor builds its ad object.
        RewardedAd rewarded = rewardedAd(bidFloor);
        // A ready ad answers synchronously with the last loaded info, and the listener is not kept
        // for later loads.
        if (rewarded.ad.isAdReady()) {
            listener.onOffersAvailable(AdvertisingTypes.REWARD, rewarded.listener.getLastLoadedAdInfo());
            return;
        }
        // The listener is registered before loadAd, so a load callback that fires quickly still
        // finds it.
        rewarded.listener.addOfferListener(listener);
        rewarded.ad.loadAd();
    }

    public void requestInterstitialAd(OfferListener listener) {
        LevelPlayInterstitialAd ad = interstitialAd();
        if (ad.isAdReady()) {
            listener.onOffersAvailable(AdvertisingTypes.INTERSTITIAL, interstitialListener.getLastLoadedAdInfo());
            return;
        }
        interstitialListener.addOfferListener(listener);
        ad.loadAd();
    }

    public boolean hasRewardedAd(double bidFloor) {
        // Uses get rather than rewardedAd, so checking never builds an object; an unknown floor,
        // or any floor right after init, reports false.
        RewardedAd rewarded = rewardedAds.get(bidFloor);
        return rewarded != null && rewarded.ad.isAdReady();
    }

    public boolean hasInterstitialAd() {
        // Read once into a local, so the null check and isAdReady see the same object even if init
        // clears the field in between.
        LevelPlayInterstitialAd ad = interstitialAd;
        return ad != null && ad.isAdReady();
    }

    public AdInfo getAvailableRewardedAdInfo(double bidFloor) {
        return hasRewardedAd(bidFloor) ? rewardedAds.get(bidFloor).listener.getLastLoadedAdInfo() : null;
    }

    public AdInfo getAvailableInterstitialAdInfo() {
        return hasInterstitialAd() ? interstitialListener.getLastLoadedAdInfo() : null;
    }

    /**
     * Showing an ad that is not loaded is left to LevelPlay, which answers with a display failure.
     */
    public void showRewardedAd(double bidFloor, VideoListener listener) {
        // Builds the ad object if needed, and adds the VideoListener before showAd so it hears the
        // outcome.
        RewardedAd rewarded = rewardedAd(bidFloor);
        rewarded.listener.addVideoListener(listener);
        rewarded.ad.showAd(activity, config.getRewardedPlacementName());
    }

    public void showInterstitialAd(VideoListener listener) {
        LevelPlayInterstitialAd ad = interstitialAd();
        interstitialListener.addVideoListener(listener);
        // The placement name comes from the config in force when the ad is shown.
        ad.showAd(activity, config.getInterstitialPlacementName());
    }

    public String[] getSdkVersions() {
        return BuildConfig.IRON_SOURCE_VERSIONS;
    }

    public void addAdRevenueListener(AdRevenueListener listener) {
        adRevenue.addAdRevenueListener(listener);
    }

    public void removeAdRevenueListener(AdRevenueListener listener) {
        adRevenue.removeAdRevenueListener(listener);
    }

    public void addRewardedAdInfoListener(AdInfoListener listener) {
        rewardedAdInfoListeners.add(listener);
    }

    public void removeRewardedAdInfoListener(AdInfoListener listener) {
        rewardedAdInfoListeners.remove(listener);
    }

    public void addInterstitialAdInfoListener(AdInfoListener listener) {
        interstitialAdInfoListeners.add(listener);
    }

    public void removeInterstitialAdInfoListener(AdInfoListener listener) {
        interstitialAdInfoListeners.remove(listener);
    }

    public void sendManualConsentToNetwork(ManualConsentNetworkType networkType, boolean granted) {
        // A null network type is ignored; otherwise the metadata key is the enum constant's name
        // followed by "_consent", with "true" or "false" as its value.
        if (networkType != null) {
            LevelPlay.setMetaData(networkType.name() + "_consent", String.valueOf(granted));
        }
    }

    public void setCcpaCompliance(boolean isCompliant) {
        // The compliance flag is sent as the do_not_sell value, as "true" or "false".
        LevelPlay.setMetaData("do_not_sell", String.valueOf(isCompliant));
    }

    public void setGdprConsent(boolean hasConsent) {
        LevelPlay.setConsent(hasConsent);
    }

    public void setSegment(String segment) {
        LevelPlaySegment levelPlaySegment = new LevelPlaySegment();
        levelPlaySegment.setSegmentName(segment);
        LevelPlay.setSegment(levelPlaySegment);
    }

    /**
     * Integration validation always runs; the test suite opens only when the stored config enables
     * it.
     */
    public void validationHelper() {
        LevelPlay.validateIntegration(activity);
        if (config.isTestSuiteEnabled()) {
            LevelPlay.launchTestSuite(activity);
        }
    }

    /**
     * Keeps each ad with its own listener, which holds the last loaded info and the pending offer
     * and video listeners.
     */
    private static final class RewardedAd {
        final LevelPlayRewardedAd ad;
        final RewardedAdListener listener;

        RewardedAd(LevelPlayRewardedAd ad, RewardedAdListener listener) {
            this.ad = ad;
            this.listener = listener;
        }
    }

    /**
     * Passes the ad listeners' load and change events on to the engine's AdInfoListeners.
     */
    private static final class FanOut implements BaseAdListener.InternalListener {
        /**
         * Holds the live set, not a copy, so listeners added after construction are reached too.
         */
        private final Set<AdInfoListener> listeners;

        FanOut(Set<AdInfoListener> listeners) {
            this.listeners = listeners;
        }

        @Override
        public void onAdInfoChanged(AdInfo adInfo) {
            // Iterates a snapshot of the copy-on-write set, so a listener removing itself during
            // the call does not disturb the loop.
            for (AdInfoListener listener : listeners) {
                listener.onAdInfoChanged(adInfo);
            }
        }

        @Override
        public void onAdLoaded(AdInfo adInfo) {
            for (AdInfoListener listener : listeners) {
                listener.onAdLoaded(adInfo);
            }
        }
    }
}
