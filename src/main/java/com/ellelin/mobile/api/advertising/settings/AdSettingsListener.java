package com.ellelin.mobile.api.advertising.settings;

/**
 * Answers of the advertising-id queries; null when the value could not be read.
 */
public interface AdSettingsListener {
    void onAdTrackingReceived(Boolean limitAdTracking);

    void onIdfaReceived(String idfa);
}
