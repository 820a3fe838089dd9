/*
 * Wraps an AdvertisingProtocol implementation and adds lazy SDK initialization plus coalescing of
 * concurrent calls. Rewarded and interstitial requests and plays each keep a list of waiting
 * listeners. Only a call that finds its list empty reaches the implementation, through a wrapper
 * that fans the single result out to every listener collected meanwhile and then clears the list,
 * which opens a new round. Until the SDK is initialized, such calls are deferred through
 * initializeSdk, which queues its own listeners the same way and asks the implementation to
 * initialize once. initialize stores the config that both SDK and AdQuality initialization use.
 */
package com.ellelin.mobile.api.advertising;

import com.ellelin.mobile.api.Api;
import com.ellelin.mobile.api.advertising.settings.AdSettingsListener;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class AdvertisingApi implements Api {

    /**
     * Set only by initAdQuality's callback, on success or on an ALREADY_INITIALIZED failure.
     */
    private boolean isAdQualityInitialized;
    /**
     * Set to true only in the initialization callback and never reset, so each later operation
     * goes straight to the implementation.
     */
    private boolean isSdkInitialized;

    /**
     * Null until initialize is called; deferred initialization triggered by a play or request
     * passes whatever is stored at that time.
     */
    private AdvertisingConfig advertisingConfig;
    /**
     * A non-empty list means a rewarded play is in flight, and new callers just join it; the three
     * lists below follow the same rule for their operations.
     */
    private final List<VideoListener> playAdList = new ArrayList<>();
    private final List<OfferListener> requestAdList = new ArrayList<>();
    private final List<VideoListener> playInterstitialAdList = new ArrayList<>();
    private final List<OfferListener> requestInterstitialAdList = new ArrayList<>();
    /**
     * Listeners waiting for SDK initialization; a non-empty list means initAdvertising has been
     * called and has not reported back yet.
     */
    private final List<InitializationListener> initializationList = new ArrayList<>();

    /**
     * userID, locale and mute are used only to build the query string for startPlayable, and they
     * keep these defaults until their setters run.
     */
    protected String userID = "unknown";
    protected Locale locale = Locale.getDefault();
    protected boolean mute = false;

    private final AdvertisingProtocol implementation;

    public AdvertisingApi(AdvertisingProtocol implementation) {
        this.isAdQualityInitialized = false;
        this.isSdkInitialized = false;
        this.implementation = implementation;
    }

    /**
     * Example: with mute true, an English locale and the default user id, this yields
     * "?mute=on&locale=en&userid=unknown"; only the language part of the locale is used.
     */
    private String configureParams() {
        return String.format("?mute=%s&locale=%s&userid=%s", mute ? "on" : "off", locale.getLanguage(), userID);
    }

    private void initializeSdk(InitializationListener listener) {
        // Already initialized: the given listener is removed from the queue so it is not called
        // twice, called once, and then every listener still queued is called too, without the
        // queue being cleared.
        if (isSdkInitialized()) {
            initializationList.remove(listener);
            listener.onInitialized();
            for (InitializationListener initializationListener : initializationList) {
                initializationListener.onInitialized();
            }
        } else {
            // Only the first waiter starts initialization; later callers are added to the queue
            // and are notified by the same callback.
            boolean shouldInitialize = initializationList.isEmpty();
            initializationList.add(listener);
            if (shouldInitialize) {
                init(advertisingConfig, new InitializationListener() {
                    @Override
                    public void onInitialized() {
                        // Set before notifying, so follow-up calls made from these listeners see
                        // the SDK as ready and go straight to the implementation.
                        isSdkInitialized = true;
                        // Copies and clears the queue before iterating, so a listener that calls
                        // initializeSdk again changes a fresh list instead of the one being
                        // walked.
                        List<InitializationListener> pending = new ArrayList<>(initializationList);
                        initializationList.clear();
                        for (InitializationListener initializationListener : pending) {
                            initializationListener.onInitialized();
                        }
                    }
                });
            }
        }
    }

    public final void addAdRevenueListener(AdRevenueListener listener) {
        this.implementation.addAdRevenueListener(listener);
    }

    protected final void askForInterstitialOffer(OfferListener listener) {
        this.implementation.askForInterstitialOffer(listener);
    }

    protected final void askForRewardedOffer(OfferListener listener) {
        this.implementation.askForRewardedOffer(listener);
    }

    public AdvertisingInfo getPluginInfo() {
        return this.implementation.getPluginInfo();
    }

    @Override
    public <T extends Api> boolean haveSupport(Class<T> clazz) {
        // Matches only the exact AdvertisingApi class, not subclasses or other Api types.
        return clazz == AdvertisingApi.class;
    }

    protected final void init(AdvertisingConfig config, InitializationListener listener) {
        this.implementation.initAdvertising(config, listener);
    }

    protected final void initAdQuality(final AdQualityListener listener) {
        // Once initialized, success is reported immediately and the implementation is not asked
        // again.
        if (isAdQualityInitialized()) {
            listener.onInitSuccess();
        } else {
            this.implementation.initAdQuality(this.advertisingConfig, new AdQualityListener() {
                @Override
                public void onInitFailed(AdQualityErrorTypes error, String message) {
                    // ALREADY_INITIALIZED is treated as success; any other error leaves the flag
                    // false, so a later call retries with the implementation.
                    isAdQualityInitialized = error == AdQualityErrorTypes.ALREADY_INITIALIZED;
                    if (error == AdQualityErrorTypes.ALREADY_INITIALIZED) {
                        listener.onInitSuccess();
                    } else {
                        listener.onInitFailed(error, message);
                    }
                }

                @Override
                public void onInitSuccess() {
                    isAdQualityInitialized = true;
                    listener.onInitSuccess();
                }
            });
        }
    }

    /**
     * The config is stored first because initializeSdk, through init, reads it. If the SDK is
     * already initialized, the new config is only stored, and the listener is notified straight
     * away.
     */
    public final void initialize(AdvertisingConfig config, InitializationListener listener) {
        this.advertisingConfig = config;
        initializeSdk(listener);
    }

    public final boolean isAdQualityInitialized() {
        return this.isAdQualityInitialized;
    }

    public final boolean isInterstitialOffersAvailable() {
        return this.implementation.isInterstitialOffersAvailable();
    }

    public final boolean isRewardedOffersAvailable() {
        return this.implementation.isRewardedOffersAvailable();
    }

    public final boolean isSdkInitialized() {
        return this.isSdkInitialized;
    }

    public final void playAd(final VideoListener listener) {
        // Example: A calls playAd on an empty list, so playback starts; B calls before the result
        // arrives, is appended, and no second playback starts. On the finish, both A and B receive
        // onVideoFinished and the list is emptied.
        boolean shouldPlay = playAdList.isEmpty();
        playAdList.add(listener);
        if (shouldPlay) {
            final VideoListener wrapper = new VideoListener() {
                @Override
                public void onVideoAborted(AdvertisingTypes type) {
                    // The size is re-read on each pass, so a listener that calls playAd from
                    // inside this callback is appended and receives this same result; no new
                    // playback starts for it before the list is cleared.
                    for (int i = 0; i < playAdList.size(); i += 1) {
                        VideoListener listener = playAdList.get(i);
                        listener.onVideoAborted(type);
                    }
                    playAdList.clear();
                }

                @Override
                public void onVideoError(AdvertisingError error, String providerName, AdvertisingTypes type) {
                    for (int i = 0; i < playAdList.size(); i += 1) {
                        VideoListener listener = playAdList.get(i);
                        listener.onVideoError(error, providerName, type);
                    }
                    playAdList.clear();
                }

                @Override
                public void onVideoFinished(AdvertisingTypes type) {
                    for (int i = 0; i < playAdList.size(); i += 1) {
                        VideoListener listener = playAdList.get(i);
                        listener.onVideoFinished(type);
                    }
                    playAdList.clear();
                }
            };

            // When the SDK is not initialized yet, playback of the wrapper is deferred until
            // initialization reports completion.
            if (isSdkInitialized()) {
                playRewardedVideoAd(wrapper);
            } else {
                initializeSdk(new InitializationListener() {
                    @Override
                    public void onInitialized() {
                        playRewardedVideoAd(wrapper);
                    }
                });
            }
        }
    }

    /**
     * Same coalescing and deferred start as playAd, but uses its own list and the implementation's
     * interstitial playback, so rewarded and interstitial plays never share a round.
     */
    public final void playInterstitialAd(final VideoListener listener) {
        boolean shouldPlay = playInterstitialAdList.isEmpty();
        playInterstitialAdList.add(listener);
        if (shouldPlay) {
            final VideoListener wrapper = new VideoListener() {
                @Override
                public void onVideoAborted(AdvertisingTypes type) {
                    for (int i = 0; i < playInterstitialAdList.size(); i += 1) {
                        VideoListener listener = playInterstitialAdList.get(i);
                        listener.onVideoAborted(type);
                    }
                    playInterstitialAdList.clear();
                }

                @Override
                public void onVideoError(AdvertisingError error, String providerName, AdvertisingTypes type) {
                    for (int i = 0; i < playInterstitialAdList.size(); i += 1) {
                        VideoListener listener = playInterstitialAdList.get(i);
                        listener.onVideoError(error, providerName, type);
                    }
                    playInterstitialAdList.clear();
                }

                @Override
                public void onVideoFinished(AdvertisingTypes type) {
                    for (int i = 0; i < playInterstitialAdList.size(); i += 1) {
                        VideoListener listener = playInterstitialAdList.get(i);
                        listener.onVideoFinished(type);
                    }
                    playInterstitialAdList.clear();
                }
            };

            if (isSdkInitialized()) {
                playInterstitialVideoAd(wrapper);
            } else {
                initializeSdk(new InitializationListener() {
                    @Override
                    public void onInitialized() {
                        playInterstitialVideoAd(wrapper);
                    }
                });
            }
        }
    }

    protected final void playInterstitialVideoAd(VideoListener listener) {
        this.implementation.playInterstitialVideoAd(listener);
    }

    protected final void playRewardedVideoAd(VideoListener listener) {
        this.implementation.playRewardedVideoAd(listener);
    }

    public final void removedRevenueListener(AdRevenueListener listener) {
        this.implementation.removeAdRevenueListener(listener);
    }

    /**
     * Coalesces rewarded offer requests: the first caller on an empty list triggers
     * askForRewardedOffer, and every listener queued before the answer receives the same offer
     * result.
     */
    public final void requestAd(final OfferListener listener) {
        boolean shouldRequest = requestAdList.isEmpty();
        requestAdList.add(listener);
        if (shouldRequest) {
            final OfferListener wrapper = new OfferListener() {
                @Override
                public void onOffersAvailable(AdvertisingTypes type) {
                    for (int i = 0; i < requestAdList.size(); i += 1) {
                        OfferListener listener = requestAdList.get(i);
                        listener.onOffersAvailable(type);
                    }
                    requestAdList.clear();
                }

                @Override
                public void onOffersError(AdvertisingError error, String providerName,
                                          AdvertisingTypes type) {
                    for (int i = 0; i < requestAdList.size(); i += 1) {
                        OfferListener listener = requestAdList.get(i);
                        listener.onOffersError(error, providerName, type);
                    }
                    requestAdList.clear();
                }

                @Override
                public void onOffersNotAvailable(AdvertisingTypes type) {
                    for (int i = 0; i < requestAdList.size(); i += 1) {
                        OfferListener listener = requestAdList.get(i);
                        listener.onOffersNotAvailable(type);
                    }
                    requestAdList.clear();
                }
            };

            if (isSdkInitialized()) {
                askForRewardedOffer(wrapper);
            } else {
                initializeSdk(new InitializationListener() {
                    @Override
                    public void onInitialized() {
                        askForRewardedOffer(wrapper);
                    }
                });
            }
        }
    }

    public void requestIdfa(AdSettingsListener listener) {
        this.implementation.requestIdfa(listener);
    }

    /**
     * Interstitial counterpart of requestAd, with a separate list, so an interstitial request
     * never joins a pending rewarded one.
     */
    public final void requestInterstitialAd(final OfferListener listener) {
        boolean shouldRequest = requestInterstitialAdList.isEmpty();
        requestInterstitialAdList.add(listener);
        if (shouldRequest) {
            final OfferListener wrapper = new OfferListener() {
                @Override
                public void onOffersAvailable(AdvertisingTypes type) {
                    for (int i = 0; i < requestInterstitialAdList.size(); i += 1) {
                        OfferListener listener = requestInterstitialAdList.get(i);
                        listener.onOffersAvailable(type);
                    }
                    requestInterstitialAdList.clear();
                }

                @Override
                public void onOffersError(AdvertisingError error, String providerName,
                                          AdvertisingTypes type) {
                    for (int i = 0; i < requestInterstitialAdList.size(); i += 1) {
                        OfferListener listener = requestInterstitialAdList.get(i);
                        listener.onOffersError(error, providerName, type);
                    }
                    requestInterstitialAdList.clear();
                }

                @Override
                public void onOffersNotAvailable(AdvertisingTypes type) {
                   for (int i = 0; i < requestInterstitialAdList.size(); i += 1) {
                       OfferListener listener = requestInterstitialAdList.get(i);
                       listener.onOffersNotAvailable(type);
                   }
                   requestInterstitialAdList.clear();
                }
            };

            if (isSdkInitialized()) {
                askForInterstitialOffer(wrapper);
            } else {
                initializeSdk(new InitializationListener() {
                    @Override
                    public void onInitialized() {
                        askForInterstitialOffer(wrapper);
                    }
                });
            }
        }
    }

    public void requestLimitAdTracking(AdSettingsListener listener) {
        this.implementation.requestLimitAdTracking(listener);
    }

    public final void setCcpaCompliance(boolean enable) {
        this.implementation.setCcpaCompliance(enable);
    }

    public void setFANAdvertiserTrackingEnabled(boolean enabled) {
        this.implementation.setFANAdvertiserTrackingEnabled(enabled);
    }

    public final void setGdprConsent(boolean consent) {
        this.implementation.setGdprConsent(consent);
    }

    /**
     * Affects only the locale parameter of later startPlayable URLs.
     */
    public void setLocale(Locale locale) {
        this.locale = locale;
    }

    public void setMute(boolean mute) {
        this.mute = mute;
    }

    public final void setSegment(String segment) {
        this.implementation.setSegment(segment);
    }

    public void setUserID(String userID) {
        this.userID = userID;
    }

    public void startPlayable(String url, PlayableListener resultListener) {
        // The parameters begin with "?", so url is expected to carry no query string of its own.
        String paramsUrl = url + configureParams();
        this.implementation.startPlayable(paramsUrl, resultListener);
    }

    public void validationHelper() {
        this.implementation.validationHelper();
    }
}
