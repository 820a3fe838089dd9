/*
 * Called when the tracking consent dialog finishes; no outcome is passed.
 */
package com.ellelin.mobile.api.tracking;

public interface ConsentDialogCompletionHandler {
    void handleTrackingConsentDialog();
}
