/*
 * Game-facing facade for ads that forwards availability, request and listener calls to the current
 * AdAdapter, plugin-level settings to AdvertisingApi, and playable ads to a PlayableAdsController
 * built and initialized in the constructor. Each play method records whether music was muted,
 * silences all audio, and wraps the caller's listener. The wrapper forwards a terminal callback
 * only while the game session is still valid, and always restores the recorded music state
 * afterwards. Adapter-backed methods dereference currentAdAdapter, so setAdapter must run before
 * them; isInitialized reports whether it has.
 */
package com.ellelin.mobile.api.advertising;

import com.ellelin.mobile.api.NetworkApi;
import com.ellelin.mobile.api.advertising.adapters.AbstractVideoAdapter;
import com.ellelin.mobile.api.advertising.playable.PlayableAdsController;
import com.ellelin.mobile.api.advertising.playable.PlayableAdsEntry;
import com.ellelin.mobile.api.advertising.playable.PlayableAdsListRequest;
import com.ellelin.mobile.api.advertising.playable.PlayableAdsListener;
import com.ellelin.mobile.api.advertising.settings.AdSettingsListener;
import com.ellelin.mobile.utils.time.Time;

import java.util.List;
import java.util.Locale;

public final class Advertising {

    private final AdvertisingApi advertisingApi;

    // Ad adapters
    private AdAdapter currentAdAdapter;

    // Other systems
    private final AudioDuringAdsHandler audioHandler;
    private final GameSessionHandler gameSessionHandler;
    /**
     * Minimum milliseconds a rewarded video must have been playing for an abort or error to be
     * reported to the caller as a finish instead; compared against Time.now() differences in
     * playVideoAd.
     */
    private final long adRequiredDurationMs;

    // Playable ads
    private final PlayableAdsController playableAdsController;

    public Advertising(NetworkApi networkApi, AdvertisingApi advertisingApi, AudioDuringAdsHandler audioHandler,
                       GameSessionHandler gameSessionHandler, long requiredDurationMs, String alternateRestUrl) {
        this.advertisingApi = advertisingApi;
        // The controller is created and initialized here and receives alternateRestUrl; it does
        // not depend on the audio or session fields assigned below.
        this.playableAdsController = new PlayableAdsController(networkApi, advertisingApi, alternateRestUrl);
        this.playableAdsController.initialize();
        this.audioHandler = audioHandler;
        this.gameSessionHandler = gameSessionHandler;
        this.adRequiredDurationMs = requiredDurationMs;
    }

    /**
     * Sets the music-muted flag before stopping everything; enabledAudio later overwrites that
     * flag with the value captured before the ad started.
     */
    private void disableAudio() {
        this.audioHandler.setMusicMuted(true);
        this.audioHandler.stopAll();
    }

    /**
     * Restores the given mute state rather than unmuting outright, so a player who had muted music
     * before the ad stays muted after it.
     */
    private void enabledAudio(boolean musicMuted) {
        this.audioHandler.setMusicMuted(musicMuted);
        this.audioHandler.startAll();
    }

    /**
     * Add ad listener
     */
    public void addAdListener(AdListener listener) {
        // Like every adapter-backed method here, this needs setAdapter to have run first, because
        // currentAdAdapter is null until then.
        this.currentAdAdapter.addAdListener(listener);
    }

    public void addAdRevenueListener(AdRevenueListener listener) {
        this.currentAdAdapter.addAdRevenueListener(listener);
    }

    /**
     * Returns a string which describes ad source
     */
    public String getAdSource() {
        return this.currentAdAdapter.getAdSource();
    }

    /**
     * Returns playable ads entry for the given web place ids and placement
     */
    public PlayableAdsEntry getPlayableAdsEntry(List<String> webPlaceIds, String playablePlacement, PlayableAdsListRequest.RequestListener listener) {
        return playableAdsController.getPlayableAdsEntry(webPlaceIds, playablePlacement, listener);
    }

    /**
     * Returns info about advertising plugin.
     */
    public AdvertisingInfo getPluginInfo() {
        return this.advertisingApi.getPluginInfo();
    }

    /**
     * Initialize Ad Quality
     */
    public void initAdQuality(AdQualityListener listener) {
        this.advertisingApi.initAdQuality(listener);
    }

    /**
     * Returns true if an ad is available
     */
    public boolean isAdAvailable() {
        return this.currentAdAdapter.isAdAvailable();
    }

    /**
     * Check if ad quality plugin already initialized
     */
    public boolean isAdQualityInitialized() {
        return advertisingApi.isAdQualityInitialized();
    }

    /**
     * Returns true if an ad adapter is set
     */
    public boolean isInitialized() {
        // Becomes true as soon as setAdapter assigns the adapter, before the adapter's own
        // initialize has reported completion.
        return currentAdAdapter != null;
    }

    /**
     * Returns true if an interstitial ad is available
     */
    public boolean isInterstitialAdAvailable() {
        return this.currentAdAdapter.isInterstitialAdAvailable();
    }

    /**
     * Ask to play interstitial video ad
     */
    public void playInterstitialVideoAd(final AdListener resultListener) {
        // Must be read before disableAudio, which forces the flag to muted; reading it afterwards
        // would always restore a muted state.
        final boolean isMusicMutedBeforeStart = audioHandler.isMusicMuted();
        disableAudio();
        // Only the three terminal video callbacks are overridden, so offer events and
        // onVideoStarted from the adapter are dropped here.
        this.currentAdAdapter.playInterstitialAd(new AdListener.Default() {
            @Override
            public void onVideoAborted(String source, AdvertisingTypes type) {
                // When the session is no longer valid, the result is discarded but audio is still
                // restored below.
                if (gameSessionHandler.isGameSessionValid()) {
                    resultListener.onVideoAborted(source, type);
                }
                enabledAudio(isMusicMutedBeforeStart);
            }

            @Override
            public void onVideoError(String source, AdvertisingError error, AdvertisingTypes type) {
                if (gameSessionHandler.isGameSessionValid()) {
                    resultListener.onVideoError(source, error, type);
                }
                enabledAudio(isMusicMutedBeforeStart);
            }

            @Override
            public void onVideoFinished(String source, AdvertisingTypes type) {
                if (gameSessionHandler.isGameSessionValid()) {
                    resultListener.onVideoFinished(source, type);
                }
                enabledAudio(isMusicMutedBeforeStart);
            }
        });
    }

    /**
     * Ask to play video ad
     */
    public void playVideoAd(final AdListener resultListener) {
        final boolean isMusicMutedBeforeStart = audioHandler.isMusicMuted();
        disableAudio();
        this.currentAdAdapter.playAd(new AdListener.Default() {
            // Stays 0 until onVideoStarted fires; a 0 start makes the computed delta 0, so an
            // abort before playback began is not upgraded unless the required duration is 0 or
            // less.
            private long timeStart;

            @Override
            public void onVideoAborted(String source, AdvertisingTypes type) {
                if (gameSessionHandler.isGameSessionValid()) {
                    // Refreshes the shared clock before reading it, so the delta reflects the
                    // moment of the abort.
                    Time.update();
                    long timeNow = Time.now();
                    long timeDelta = timeStart == 0 ? 0 : timeNow - timeStart;
                    // Example: with a required duration of 15000, a start at 100000 and an abort
                    // at 117000, the delta is 17000, so the caller receives onVideoFinished
                    // instead of onVideoAborted.
                    if (timeDelta >= adRequiredDurationMs) {
                        resultListener.onVideoFinished(source, type);
                    } else {
                        resultListener.onVideoAborted(source, type);
                    }
                }
                enabledAudio(isMusicMutedBeforeStart);
            }

            @Override
            public void onVideoError(String source, AdvertisingError error, AdvertisingTypes type) {
                if (gameSessionHandler.isGameSessionValid()) {
                    long timeStop = Time.now();
                    long timeDelta = timeStart == 0 ? 0 : timeStop - timeStart;
                    // Uses the same threshold as an abort: an error after enough playing time is
                    // reported as a finish, and the error itself is not passed on.
                    if (timeDelta >= adRequiredDurationMs) {
                        resultListener.onVideoFinished(source, type);
                    } else {
                        resultListener.onVideoError(source, error, type);
                    }
                }
                enabledAudio(isMusicMutedBeforeStart);
            }

            @Override
            public void onVideoFinished(String source, AdvertisingTypes type) {
                if (gameSessionHandler.isGameSessionValid()) {
                    // A normal finish is forwarded without any duration check.
                    resultListener.onVideoFinished(source, type);
                }
                enabledAudio(isMusicMutedBeforeStart);
            }

            @Override
            public void onVideoStarted(AdvertisingTypes type) {
                // Records the start time used by the abort and error branches above.
                timeStart = Time.now();
            }
        });
    }

    /**
     * Remove ad listener
     */
    public void removeAdListener(AdListener listener) {
        this.currentAdAdapter.removeAdListener(listener);
    }

    public void removeAdRevenueListener(AdRevenueListener listener) {
        this.currentAdAdapter.removeAdRevenueListener(listener);
    }

    /**
     * Ask for request ad
     */
    public void requestAd() {
        this.currentAdAdapter.requestAd();
    }

    /**
     * Request Advertising Identifier (IDFA)
     */
    public void requestIdfa(AdSettingsListener listener) {
        this.advertisingApi.requestIdfa(listener);
    }

    /**
     * Ask for request interstitial ad
     */
    public void requestInterstitialAd() {
        this.currentAdAdapter.requestInterstitialAd();
    }

    /**
     * Set the ad adapter and initialize it
     */
    public void setAdapter(AbstractVideoAdapter videoAdapter, InitializationListener listener) {
        // The adapter is stored before initialize is called, so isInitialized is already true and
        // adapter calls made during initialization reach the new adapter.
        this.currentAdAdapter = videoAdapter;
        this.currentAdAdapter.initialize(listener);
    }

    /**
     * Enable or disable advertiser tracking for Facebook Audience Network
     */
    public void setFANAdvertiserTrackingEnabled(boolean enabled) {
        this.advertisingApi.setFANAdvertiserTrackingEnabled(enabled);
    }

    /**
     * Set segment name
     */
    public void setSegment(String segment) {
        this.advertisingApi.setSegment(segment);
    }

    /**
     * Validate advertising configuration
     */
    public void validationHelper() { this.advertisingApi.validationHelper(); }

    /**
     * Ask for watch playable with playable id
     */
    public void watchPlayable(PlayableAdsEntry entry, Locale locale, final PlayableAdsListener resultListener) {
        // A null entry returns before audio is touched, so there is nothing to restore, and
        // resultListener is never called.
        if (entry == null) {
            return;
        }

        // The playable is muted whenever music is off, as reported by isMusicOn, which is queried
        // separately from isMusicMuted.
        this.playableAdsController.setMute(!this.audioHandler.isMusicOn());
        this.playableAdsController.setLocale(locale);
        // Captured before disableAudio for the same reason as in the video methods.
        final boolean isMusicMutedBeforeStart = this.audioHandler.isMusicMuted();
        disableAudio();
        this.playableAdsController.watchPlayable(entry, new PlayableAdsListener(entry) {
            @Override
            public void onLose(String playableId) {
                // Unlike the video methods, a null resultListener is allowed here; audio is
                // restored either way.
                if (gameSessionHandler.isGameSessionValid() && resultListener != null) {
                    resultListener.onLose(playableId);
                }
                enabledAudio(isMusicMutedBeforeStart);
            }

            @Override
            public void onWin(String playableId) {
                if (gameSessionHandler.isGameSessionValid() && resultListener != null) {
                    resultListener.onWin(playableId);
                }
                enabledAudio(isMusicMutedBeforeStart);
            }

            @Override
            public void processOnError() {
                if (gameSessionHandler.isGameSessionValid() && resultListener != null) {
                    resultListener.processOnError();
                }
                enabledAudio(isMusicMutedBeforeStart);
            }
        });
    }
}
