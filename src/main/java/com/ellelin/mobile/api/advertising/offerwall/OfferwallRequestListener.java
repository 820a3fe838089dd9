/*
 * Reports the outcome of a content request for one named placement.
 */
package com.ellelin.mobile.api.advertising.offerwall;

public interface OfferwallRequestListener {
    void onSuccess(String placement);

    void onFailure(String placement, int code, String message);
}
