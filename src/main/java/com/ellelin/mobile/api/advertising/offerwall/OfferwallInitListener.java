/*
 * Reports offerwall init as a success, a failure, or a warning that does not end init.
 */
package com.ellelin.mobile.api.advertising.offerwall;

public interface OfferwallInitListener {
    void onSuccess();

    void onFailure(String message);

    void onWarning(String message);
}
