/*
 * Base for playback listeners bound to one playable entry. onError is final. It logs the error
 * text, or a fallback naming the playable when that text is empty, and logs any non-empty
 * description as a warning. It then leaves the reaction to the subclass through processOnError.
 */
package com.ellelin.mobile.api.advertising.playable;

import com.ellelin.mobile.api.advertising.AdvertisingError;
import com.ellelin.mobile.api.advertising.PlayableListener;
import com.ellelin.mobile.app.Log;
import com.ellelin.mobile.sucre.Strings;

public abstract class PlayableAdsListener implements PlayableListener {
    private final String playableName;

    protected PlayableAdsListener(PlayableAdsEntry playableAdsEntry) {
        playableName = playableAdsEntry.name;
    }

    @Override
    public final void onError(AdvertisingError advertisingError, String error, String desc) {
        Log log = Log.forClass(getClass());

        log.info("Playable error: " +
                (Strings.isEmpty(error) ? "Received empty or null error while playing " + playableName : error));

        if (!Strings.isEmpty(desc)) {
            log.info("Playable warning: " + desc);
        }

        processOnError();
    }

    public abstract void processOnError();
}
