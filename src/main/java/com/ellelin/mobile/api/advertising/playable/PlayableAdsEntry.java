/*
 * Holds one playable ad: the name used for matching and the URL that is played.
 */
package com.ellelin.mobile.api.advertising.playable;

public final class PlayableAdsEntry {
    public String name;
    public String url;
}
