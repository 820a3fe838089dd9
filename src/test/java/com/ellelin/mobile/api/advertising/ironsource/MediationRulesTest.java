/*
 * Tests the ironsource-side listeners the bridge relies on by feeding them LevelPlay callback
 * objects directly and recording what the advertising listeners hear as text in heard.
 * Rendering-thread tasks run in place, so notifications are recorded before the assertions. The
 * tests check three things. Load error codes map to an error or to a plain no-offer. Showing
 * without a loaded ad fails as NONE_VIDEO, and a close without a reward is an abort. Revenue takes
 * the bid floor only from a loaded ad with the same auction id.
 */
package com.ellelin.mobile.api.advertising.ironsource;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.ellelin.mobile.android.BaseActivity;
import com.ellelin.mobile.api.advertising.AdInfo;
import com.ellelin.mobile.api.advertising.AdRevenueListener;
import com.ellelin.mobile.api.advertising.AdvertisingConfig;
import com.ellelin.mobile.api.advertising.AdvertisingError;
import com.ellelin.mobile.api.advertising.AdvertisingTypes;
import com.ellelin.mobile.api.advertising.ImpressionLevelData;
import com.ellelin.mobile.api.advertising.InitializationListener;
import com.ellelin.mobile.api.advertising.OfferListener;
import com.ellelin.mobile.api.advertising.VideoListener;
import com.ellelin.mobile.utils.RenderingThreadRunner;
import com.unity3d.mediation.LevelPlayAdError;
import com.unity3d.mediation.LevelPlayAdInfo;
import com.unity3d.mediation.impression.LevelPlayImpressionData;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

/**
 * The mediation rules the engine's ad callbacks rest on: error mapping, show without a loaded ad,
 * reward before close, revenue matched to the loaded ad by auction id.
 */
@RunWith(RobolectricTestRunner.class)
public class MediationRulesTest {
    /**
     * Events in arrival order, each as a kind or error name followed by the ad type.
     */
    private final List<String> heard = new ArrayList<>();

    private final OfferListener offers = new OfferListener() {
        @Override
        public void onOffersAvailable(AdvertisingTypes adType, AdInfo adInfo) {
            heard.add("available " + adType);
        }

        @Override
        public void onOffersNotAvailable(AdvertisingTypes adType) {
            heard.add("none " + adType);
        }

        @Override
        public void onOffersError(AdvertisingError error, String errorMessage, AdvertisingTypes adType) {
            heard.add(error + " " + adType);
        }
    };

    private final VideoListener video = new VideoListener() {
        @Override
        public void onVideoAborted(AdvertisingTypes adType) {
            heard.add("aborted " + adType);
        }

        @Override
        public void onVideoError(AdvertisingError error, String description, AdvertisingTypes adType) {
            heard.add(error + " " + adType);
        }

        @Override
        public void onVideoFinished(AdvertisingTypes adType) {
            heard.add("finished " + adType);
        }
    };

    @Before
    public void runCallbacksInPlace() {
        // Each rendering-thread task runs at once on the calling thread, so callbacks land in
        // heard before the assertions.
        RenderingThreadRunner.init(Runnable::run);
    }

    private static LevelPlayAdError error(int code) {
        // Only the code varies; the message is built from it.
        return new LevelPlayAdError("ad", "unit", code, "code " + code);
    }

    private RewardedAdListener rewardedListener() {
        // A fresh listener for each use, with an internal listener that overrides nothing.
        return new RewardedAdListener(IronSourceSdk.LOG, new LevelPlayErrorMapper(), 0, new BidFloorsHelper(),
                new BaseAdListener.InternalListener() {
                });
    }

    @Test
    public void loadFailuresReachTheOfferListenersMapped() {
        RewardedAdListener rewarded = rewardedListener();
        rewarded.addOfferListener(offers);
        // Traced from the expected list: 627 maps to NO_CONNECTION, 520 to a plain none line, and
        // 509, sent after the listener is added again, is expected to produce no line at all.
        rewarded.onAdLoadFailed(error(627));
        rewarded.onAdLoadFailed(error(520));
        rewarded.addOfferListener(offers);
        rewarded.onAdLoadFailed(error(509));
        InterstitialAdListener interstitial = new InterstitialAdListener(new LevelPlayErrorMapper(),
                new BaseAdListener.InternalListener() {
                });
        interstitial.addOfferListener(offers);
        // On the interstitial listener, 510 maps to LOAD_FAILED.
        interstitial.onAdLoadFailed(error(510));

        assertEquals(asList("NO_CONNECTION REWARD", "none REWARD", "LOAD_FAILED INTERSTITIAL"), heard);
    }

    @Test
    public void showingNeedsALoadedAdAndARewardBeforeTheClose() {
        // A created activity is needed to build IronSourceSdk; only create is run.
        BaseActivity activity = Robolectric.buildActivity(BaseActivity.class).create().get();
        IronSourceSdk sdk = new IronSourceSdk(activity);
        AdvertisingConfig config = new AdvertisingConfig();
        config.setAppId("app-key");
        sdk.init(config, new InitializationListener() {
            @Override
            public void onInitialized() {
            }

            @Override
            public void onError(AdvertisingError error, String description) {
            }
        });
        // Shown right after init with nothing loaded, both are expected to answer NONE_VIDEO; the
        // looper is idled so anything posted to the main thread runs before the check.
        sdk.showRewardedAd(0, video);
        sdk.showInterstitialAd(video);
        shadowOf(Looper.getMainLooper()).idle();

        RewardedAdListener rewarded = rewardedListener();
        rewarded.addVideoListener(video);
        // A close with no reward earned first is reported as aborted, not finished.
        rewarded.onAdClosed(null);

        assertEquals(asList("NONE_VIDEO REWARD", "NONE_VIDEO INTERSTITIAL", "aborted REWARD"), heard);
    }

    @Test
    public void revenueTakesTheBidFloorOfTheAdWithTheSameAuction() {
        BidFloorsHelper bidFloors = new BidFloorsHelper();
        AdInfo loaded = new AdInfo();
        loaded.setAdId("ad-1");
        loaded.setAuctionId("auction-1");
        loaded.setBidFloor(2.5);
        // The loaded ad's auction id and bid floor are what later revenue is matched against.
        bidFloors.onAdLoaded(loaded);
        List<Double> floors = new ArrayList<>();
        AdRevenue revenue = new AdRevenue(bidFloors);
        revenue.addAdRevenueListener(new AdRevenueListener() {
            @Override
            public void onAdRevenueEmpty() {
            }

            @Override
            public void onAdRevenueReceived(ImpressionLevelData impressionLevelData) {
                floors.add(impressionLevelData.getBidFloor());
            }
        });

        for (String auction : new String[] {"auction-1", "auction-2"}) {
            // Same ad id both times: only the first shares the loaded ad's auction, so it gets 2.5
            // and the second gets 0.0.
            revenue.onImpressionSuccess(new LevelPlayImpressionData(
                    new LevelPlayAdInfo("ad-1", "unit", "REWARDED", auction, null), null));
        }

        assertEquals(asList(2.5, 0.0), floors);
    }
}
