package com.ellelin.mobile.api.statistics.localytics;

/**
 * Localytics session events, called on the rendering thread.
 */
public interface SessionListener {
    void onSessionWillOpen(boolean isFirst);

    void onSessionDidOpen();

    void onSessionWillClose();
}
