package com.ellelin.mobile.api.advertising;

/**
 * Outcome of a playable ad. Every callback carries the warnings the playable posted (may be null).
 */
public interface PlayableListener {
    void onError(AdvertisingError error, String description, String warnings);

    void onLose(String warnings);

    void onWin(String warnings);
}
