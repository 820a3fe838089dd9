/*
 * Receives whether media volume is now on after each change.
 */
package com.ellelin.mobile.api.device;

public interface MediaVolumeStateListener {
    void onMediaVolumeStateChanged(boolean isOn);
}
