/*
 * Each asynchronous operation answers through the handler passed to it; only
 * getTrackingAuthorizationStatus returns its result directly.
 */
package com.ellelin.mobile.api.tracking;

/**
 * Tracking and age range operations, driven from native code through AndroidTrackingApiProtocol.
 */
public interface TrackingApiProtocol {
    void checkAgeRangeAvailability(AgeRangeAvailabilityHandler handler);

    /**
     * The age bounds and threshold are boxed Integers, so null is a legal argument for each;
     * timeoutMs is a plain int.
     */
    void requestAgeRange(Integer minAge, Integer maxAge, Integer ageThreshold, int timeoutMs,
            RequestAgeRangeHandler handler);

    AuthorizationStatus getTrackingAuthorizationStatus();

    void showTrackingConsentDialogWithCompletionHandler(ConsentDialogCompletionHandler consentDialogCompletionHandler);

    void updateConversionValueClick(Integer conversionValue, CoarseValue coarseValue, boolean lockWindow,
            UpdateConversionCompletionHandler updateConversionCompletionHandler);

    /**
     * The shorter overload passes only the fine value, with no coarse value or lock window.
     */
    void updateConversionValueClick(Integer conversionValue, UpdateConversionCompletionHandler updateConversionCompletionHandler);
}
