/*
 * Receives a video's result and an extra string from VideoPlayerProtocol.play.
 */
package com.ellelin.mobile.api.video;

public interface VideoPlayerListener {
  void onVideoResult(VideoResult result, String extra);
}
