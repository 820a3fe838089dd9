package com.ellelin.mobile.api.video;

/**
 * Plays a video as the settings say and reports its outcome to the listener once.
 */
public interface VideoPlayerProtocol {
  void play(VideoPlayerSettings settings, VideoPlayerListener listener);
}
