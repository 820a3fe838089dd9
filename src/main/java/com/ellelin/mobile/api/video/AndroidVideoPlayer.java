/*
 * Launches the full-screen player activity for each playback request and hands its returned
 * outcome to the caller's listener. play stores the listener, packs the settings into intent
 * extras under FullScreenPlayer's keys, and starts the activity through a launcher registered in
 * the constructor. When the activity comes back with RESULT_OK, handleResult reads the result name
 * and extra text and passes them to the stored listener.
 */
package com.ellelin.mobile.api.video;

import android.app.Activity;
import android.content.Intent;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;

import com.ellelin.mobile.AndroidLog;
import com.ellelin.mobile.android.BaseActivity;
import com.ellelin.mobile.android.Log;

import java.util.concurrent.atomic.AtomicReference;

public class AndroidVideoPlayer implements VideoPlayerProtocol {
  private static final Log LOG = AndroidLog.forClass(AndroidVideoPlayer.class);

  private final BaseActivity activity;
  private final AtomicReference<VideoPlayerListener> videoPlayerListener = new AtomicReference<>(null);

  private final ActivityResultLauncher<Intent> videoPlayerLauncher;

  public AndroidVideoPlayer(BaseActivity activity) {
    LOG.debug("Initialized");
    this.activity = activity;
    // The androidx result API requires this registration, with the activity as lifecycle owner,
    // before the activity reaches STARTED, so the player must be constructed early in the
    // activity's life.
    videoPlayerLauncher = activity.getActivityResultRegistry().register("mf-plugin-video-player", activity, new ActivityResultContracts.StartActivityForResult(), this::handleResult);
  }

  private void handleResult(ActivityResult result) {
    int resultCode = result.getResultCode();
    Intent data = result.getData();
    // Any other result code leaves the listener pending until a later play replaces it.
    if (resultCode == Activity.RESULT_OK) {
      videoResult(data.getStringExtra(FullScreenPlayer.VIDEO_RESULT), data.getStringExtra(FullScreenPlayer.VIDEO_RESULT_EXTRA));
    }
  }

  // The pending listener is notified at most once per playback.
  private void videoResult(String result, String extra) {
    VideoPlayerListener listener = videoPlayerListener.getAndSet(null);
    if (listener != null) {
      // valueOf needs an exact constant name, which FullScreenPlayer supplies by writing
      // result.name().
      listener.onVideoResult(VideoResult.valueOf(result), extra);
    }
  }

  @Override
  public void play(VideoPlayerSettings settings, VideoPlayerListener videoPlayerListener) {
    // A second play before the first returns overwrites the pending listener, so only the newest
    // caller is notified.
    this.videoPlayerListener.set(videoPlayerListener);

    LOG.debug("Will play {} video from {}", settings.getSource(), settings.getUri());

    Intent showFullscreenPlayerIntent = new Intent(activity, FullScreenPlayer.class);
    showFullscreenPlayerIntent.putExtra(FullScreenPlayer.VIDEO_URI, settings.getUri());
    showFullscreenPlayerIntent.putExtra(FullScreenPlayer.SOURCE_TYPE, settings.getSource().name());
    showFullscreenPlayerIntent.putExtra(FullScreenPlayer.AUTO_CLOSE, settings.getAutoClose());
    showFullscreenPlayerIntent.putExtra(FullScreenPlayer.CLOSE_BUTTON_VISIBLE, settings.getShowCloseButton());
    showFullscreenPlayerIntent.putExtra(FullScreenPlayer.MUTE_BUTTON_VISIBLE, settings.getShowMuteButton());
    showFullscreenPlayerIntent.putExtra(FullScreenPlayer.MUTED, settings.getMuted());

    videoPlayerLauncher.launch(showFullscreenPlayerIntent);
  }
}
