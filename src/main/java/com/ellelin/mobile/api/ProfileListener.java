package com.ellelin.mobile.api;

/**
 * Told on the rendering thread when the Facebook profile fields changed.
 */
public interface ProfileListener {
    void onChanged();
}
