/*
 * Reports that a conversion value update succeeded, or its error and message.
 */
package com.ellelin.mobile.api.tracking;

public interface UpdateConversionCompletionHandler {
    void onSuccess();

    void onFailure(UpdateConversionErrorTypes errorType, String errorMessage);
}
