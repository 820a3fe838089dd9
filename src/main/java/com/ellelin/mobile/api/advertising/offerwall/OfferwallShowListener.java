/*
 * Tells when a shown offerwall closes, or that it was not ready.
 */
package com.ellelin.mobile.api.advertising.offerwall;

public interface OfferwallShowListener {
    void onOfferwallClosed(String placement);

    void onOfferwallNotReady(String placement);
}
