/*
 * Holds two display flags, defaulting to no auto-close and a visible close button, and on each
 * play call packs them with the URL and source into settings for the injected player.
 */
package com.ellelin.mobile.api.video;

import com.ellelin.mobile.api.Api;

public class VideoPlayerApi implements Api {

    protected boolean autoClose = false;
    protected boolean showCloseButton = true;

    private final VideoPlayerProtocol implementation;

    public VideoPlayerApi(VideoPlayerProtocol implementation) {
        this.implementation = implementation;
    }

    public void setAutoClose(boolean autoClose) {
        this.autoClose = autoClose;
    }

    public void setShowCloseButton(boolean showCloseButton) {
        this.showCloseButton = showCloseButton;
    }

    public void play(String url, Source source, VideoPlayerListener listener){
        // The flags are read when play runs, so setter calls affect only later plays.
        implementation.play(new VideoPlayerSettings(url, source, autoClose, showCloseButton, false), listener);
    }

    @Override
    public <T extends Api> boolean haveSupport(Class<T> api) {
        // An exact class comparison, so only the VideoPlayerApi token matches; subclass tokens and
        // other Api types give false.
        return VideoPlayerApi.class == api;
    }
}
