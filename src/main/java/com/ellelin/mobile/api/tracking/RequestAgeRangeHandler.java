/*
 * Receives the age range answer, its bounds and signals status, or an error.
 */
package com.ellelin.mobile.api.tracking;

public interface RequestAgeRangeHandler {
    void onSuccess(AgeRangeResponseType responseType, Integer ageLower, Integer ageUpper, String newSignalsStatus);

    void onFailure(AgeRangeError error, String errorMessage);
}
