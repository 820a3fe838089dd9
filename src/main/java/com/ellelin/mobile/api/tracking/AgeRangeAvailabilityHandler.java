/*
 * Receives whether an age range can be requested, or an error.
 */
package com.ellelin.mobile.api.tracking;

public interface AgeRangeAvailabilityHandler {
    void onSuccess(boolean isAgeRangeAvailable);

    void onFailure(AgeRangeError error, String errorMessage);
}
