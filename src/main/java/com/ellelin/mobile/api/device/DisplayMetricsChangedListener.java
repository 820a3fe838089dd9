/*
 * Receives the new DisplayMetricsData each time the display metrics change.
 */
package com.ellelin.mobile.api.device;

public interface DisplayMetricsChangedListener {
    void onDisplayMetricsChanged(DisplayMetricsData displayMetricsData);
}
