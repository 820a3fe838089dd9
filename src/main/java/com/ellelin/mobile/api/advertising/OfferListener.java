package com.ellelin.mobile.api.advertising;

import androidx.annotation.Keep;

/**
 * The base interface for listening about ShowOffers operation.
 */
@Keep
public interface OfferListener {
    /**
     * Called when one or more offers are available for the ShowOffers query.
     *
     * @param adType An AdvertisingTypes value corresponding to the type of ad offered.
     * @param adInfo An AdInfo instance containing information about the ad.
     */
    void onOffersAvailable(AdvertisingTypes adType, AdInfo adInfo);
    /**
     * Called when there were no offers for the ShowOffers query.
     *
     * @param adType An AdvertisingTypes value corresponding to the type of ad queried.
     */
    void onOffersNotAvailable(AdvertisingTypes adType);
    /**
     * Called when an error occurs trying to query the advertising provider server for available offers.
     *
     * @param error An AdvertisingError value corresponding to the error reported by the advertising provider.
     * @param errorMessage A string describing the error.
     * @param adType An AdvertisingTypes value corresponding to the type of ad queried.
     */
    void onOffersError(AdvertisingError error, String errorMessage, AdvertisingTypes adType);

    @Keep
    class Default implements OfferListener {
        @Override
        public void onOffersAvailable(AdvertisingTypes adType, AdInfo adInfo) {}
        @Override
        public void onOffersNotAvailable(AdvertisingTypes adType) {}
        @Override
        public void onOffersError(AdvertisingError error, String errorMessage, AdvertisingTypes adType) {}
    }
}
