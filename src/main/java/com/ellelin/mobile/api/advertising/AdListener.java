/*
 * Callback contract for ad offer and video playback events. Offer callbacks receive the adapter
 * that raised them, video-end callbacks receive a source string, and onVideoStarted receives only
 * the ad type. The nested Default class gives empty bodies so callers override only the events
 * they care about.
 */
package com.ellelin.mobile.api.advertising;

public interface AdListener {

    void onOfferAvailable(AdAdapter adapter, AdvertisingTypes type);

    void onOfferError(AdAdapter adapter, AdvertisingError error, AdvertisingTypes type);

    void onOfferUnavailable(AdAdapter adapter, AdvertisingTypes type);

    void onVideoAborted(String source, AdvertisingTypes type);

    void onVideoError(String source, AdvertisingError error, AdvertisingTypes type);

    void onVideoFinished(String source, AdvertisingTypes type);

    /**
     * Carries no source; Advertising.playVideoAd uses this event only to stamp the start time for
     * its minimum-duration check.
     */
    void onVideoStarted(AdvertisingTypes type);

    // For convenience if there's not need for all methods.
    class Default implements AdListener {

        @Override
        public void onOfferAvailable(AdAdapter adapter, AdvertisingTypes type) {
        }

        @Override
        public void onOfferError(AdAdapter adapter, AdvertisingError error, AdvertisingTypes type) {
        }

        @Override
        public void onOfferUnavailable(AdAdapter adapter, AdvertisingTypes type) {
        }

        @Override
        public void onVideoAborted(String source, AdvertisingTypes type) {
        }

        @Override
        public void onVideoError(String source, AdvertisingError error, AdvertisingTypes type) {
        }

        @Override
        public void onVideoFinished(String source, AdvertisingTypes type) {
        }

        @Override
        public void onVideoStarted(AdvertisingTypes type) {
        }
    }
}
