/*
 * Plain mutable holder of a URI string, a Source value and four boolean flags, each with a getter
 * and setter; nothing here validates or interprets the values.
 */
package com.ellelin.mobile.api.video;

public class VideoPlayerSettings {
    /**
     * Defaults kept by the no-argument constructor: all flags false, an empty URI and
     * Source.SIMPLE.
     */
    private boolean autoClose = false;
    private boolean showCloseButton = false;
    private boolean showMuteButton = false;
    private boolean muted = false;
    private String uri = "";
    private Source source = Source.SIMPLE;

    public VideoPlayerSettings() {
    }

    /**
     * Delegates to the full constructor with muted set to false.
     */
    public VideoPlayerSettings(String uri, Source source, boolean autoClose, boolean showCloseButton, boolean showMuteButton) {
        this(uri, source, autoClose, showCloseButton, showMuteButton, false);
    }

    /**
     * Stores the arguments as given, so a null uri or source replaces the defaults with null.
     */
    public VideoPlayerSettings(String uri, Source source, boolean autoClose, boolean showCloseButton, boolean showMuteButton, boolean muted) {
        this.uri = uri;
        this.source = source;
        this.autoClose = autoClose;
        this.showCloseButton = showCloseButton;
        this.showMuteButton = showMuteButton;
        this.muted = muted;
    }

    public boolean getAutoClose() {
        return autoClose;
    }

    public boolean getMuted() {
        return muted;
    }

    public boolean getShowCloseButton() {
        return showCloseButton;
    }

    public boolean getShowMuteButton() {
        return showMuteButton;
    }

    public Source getSource() {
        return source;
    }

    public String getUri() {
        return uri;
    }

    public void setAutoClose(boolean autoClose) {
        this.autoClose = autoClose;
    }

    public void setMuted(boolean muted) {
        this.muted = muted;
    }

    public void setShowCloseButton(boolean showCloseButton) {
        this.showCloseButton = showCloseButton;
    }

    public void setShowMuteButton(boolean showMuteButton) {
        this.showMuteButton = showMuteButton;
    }

    public void setSource(Source source) {
        this.source = source;
    }

    public void setUri(String uri) {
        this.uri = uri;
    }

    /**
     * Debug text listing every field; only autoClose is printed without surrounding quotes.
     */
    @Override
    public String toString() {
        return "VideoPlayerSettings{" +
                "uri='" + uri + '\'' +
                ", source='" + source + '\'' +
                ", autoClose=" + autoClose +
                ", showCloseButton='" + showCloseButton + '\'' +
                ", showMuteButton='" + showMuteButton + '\''+
                ", muted='" + muted + '\'' +
                '}';
    }
}
