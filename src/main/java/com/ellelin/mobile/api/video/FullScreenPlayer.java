/*
 * Plays one video full-screen through a PlayerController and returns its outcome to the caller as
 * result-intent extras. onCreate reads the settings from the launching intent, creates the
 * controller and wires the close, mute and back handlers. onStart attaches the player and starts
 * playback, and the other lifecycle callbacks pause, resume or release the controller. The result
 * starts as abort and becomes ok when the video ends or error on failure. Each close path this
 * class handles calls setVideoResult before finishing.
 */
package com.ellelin.mobile.api.video;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import androidx.activity.OnBackPressedCallback;
import androidx.appcompat.app.AppCompatActivity;

import com.google.android.exoplayer2.ui.StyledPlayerView;
import com.ellelin.mobile.AndroidLog;
import com.ellelin.mobile.android.Log;
import com.ellelin.mobile.android.Utils;

public class FullScreenPlayer extends AppCompatActivity implements PlayerController.Listener {
  private static final Log LOG = AndroidLog.forClass(FullScreenPlayer.class);

  /**
   * AndroidVideoPlayer writes the settings and reads the result under these same keys.
   */
  public static final String VIDEO_URI = extraKey("videoUri");
  public static final String SOURCE_TYPE = extraKey("sourceType");
  public static final String VIDEO_RESULT = extraKey("videoResult");
  public static final String VIDEO_RESULT_EXTRA = extraKey("videoResultExtra");
  public static final String AUTO_CLOSE = extraKey("autoClose");
  public static final String CLOSE_BUTTON_VISIBLE = extraKey("closeButtonVisible");
  public static final String MUTE_BUTTON_VISIBLE = extraKey("muteButtonVisible");
  public static final String MUTED = extraKey("muted");

  private PlayerController controller;
  private StyledPlayerView playerView;
  private Button toggleSoundButton;

  private Uri videoUri;
  private Source sourceType = Source.SIMPLE;

  /**
   * Closing before the video ends therefore reports abort.
   */
  private VideoResult result = VideoResult.abort;
  private String extra;
  private boolean autoClose;
  private boolean closeButtonVisible;
  private boolean muteButtonVisible;
  private boolean muted;

  /**
   * For example, "videoUri" becomes "com.ellelin.mobile.api.video.videoUri".
   */
  private static String extraKey(String key) {
    return FullScreenPlayer.class.getPackage().getName() + "." + key;
  }

  private void initializePlayer() {
    // Runs on every onStart, so returning to this activity attaches a player again and restarts
    // playback of the same uri.
    playerView.setPlayer(controller.initialize());

    if (videoUri != null) {
      controller.play(sourceType, videoUri);
    }
  }

  private void toggleSound(View view) {
    // mute and unmute report success; the button image changes only when the toggle worked.
    if (!(controller.isMuted() ? controller.unmute() : controller.mute())) {
      return;
    }
    setToggleSoundButtonBackground(controller.isMuted());
  }

  private void releasePlayer() {
    if (controller != null) {
      controller.removeListener(this);
      controller.stop();
      controller.release();
    }
  }

  private void setToggleSoundButtonBackground(boolean isMuted) {
    int imageResourceId = isMuted ? R.drawable.ic_muted : R.drawable.ic_unmuted;
    toggleSoundButton.setBackgroundResource(imageResourceId);
  }

  private void setVideoResult() {
    LOG.debug("setVideoResult");

    Intent data = new Intent();
    // The outcome travels as the enum name, and the code is always RESULT_OK, so callers tell
    // abort, ok and error apart by this extra rather than by the result code.
    data.putExtra(VIDEO_RESULT, result.name());
    data.putExtra(VIDEO_RESULT_EXTRA, extra);
    setResult(Activity.RESULT_OK, data);
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    Utils.setImmersiveStickyWithHiddenSystemBars(this);

    Intent intent = getIntent();

    videoUri = Uri.parse(intent.getStringExtra(VIDEO_URI));
    sourceType = Source.resolve(intent.getStringExtra(SOURCE_TYPE));
    autoClose = intent.getBooleanExtra(AUTO_CLOSE, false);
    closeButtonVisible = intent.getBooleanExtra(CLOSE_BUTTON_VISIBLE, true);
    muteButtonVisible = intent.getBooleanExtra(MUTE_BUTTON_VISIBLE, true);
    muted = intent.getBooleanExtra(MUTED, false);

    if (controller == null) {
      controller = new PlayerController(getApplication());
      controller.addListener(this);
    }

    // The muted setting is applied here, before onStart begins playback.
    controller.setMutedOnStart(muted);

    setContentView(R.layout.activity_fullscreen_player);

    playerView = findViewById(R.id.video_player);

    Button closeButton = findViewById(R.id.close_button);
    // When the close button is hidden it gets no click handler, and INVISIBLE keeps its layout
    // space.
    if (closeButtonVisible) {
      closeButton.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View view) {
          setVideoResult();
          finish();
        }
      });
    }

    closeButton.setVisibility(closeButtonVisible ? View.VISIBLE : View.INVISIBLE);

    toggleSoundButton = findViewById(R.id.toggle_sound_button);

    if (muteButtonVisible) {
      toggleSoundButton.setVisibility(View.VISIBLE);
      setToggleSoundButtonBackground(muted);
      toggleSoundButton.setOnClickListener(this::toggleSound);
    } else {
      toggleSoundButton.setVisibility(View.INVISIBLE);
    }

    playerView.requestFocus();

    getOnBackPressedDispatcher().addCallback(
      this,
        new OnBackPressedCallback(true) {
          @Override
          public void handleOnBackPressed() {
            // The callback disables itself and then re-dispatches the back press, so the default
            // handling closes the activity instead of calling this callback again.
            setEnabled(false);
            setVideoResult();
            getOnBackPressedDispatcher().onBackPressed();
          }
        });
  }

  @Override
  public void onDestroy() {
    super.onDestroy();
    releasePlayer();
  }

  @Override
  public void onPause() {
    super.onPause();
    if (controller != null) {
      controller.pause();
    }
  }

  @Override
  public void onRequestPermissionsResult(
      int requestCode, String[] permissions, int[] grantResults) {
    super.onRequestPermissionsResult(requestCode, permissions, grantResults);

    // Only the first grant is checked; an empty array, as from a cancelled request, counts as a
    // denial.
    if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
      initializePlayer();
    } else {
      onVideoError("No permissions");
      finish();
    }
  }

  @Override
  public void onResume() {
    super.onResume();
    if (controller != null) {
      controller.resume();
    }
  }

  @Override
  public void onStart() {
    super.onStart();
    initializePlayer();
  }

  @Override
  public void onTopResumedActivityChanged(boolean isTopResumedActivity) {
    super.onTopResumedActivityChanged(isTopResumedActivity);
    if (controller != null) {
      // In multi-window mode, playback pauses when another activity becomes top-resumed and
      // resumes when this one regains that position.
      if (isTopResumedActivity) {
        controller.resume();
      } else {
        controller.pause();
      }
    }
  }

  @Override
  public void onVideoEnd() {
    LOG.debug("onVideoEnd");
    // Without autoClose the activity stays open, and a later close or back press reports ok.
    result = VideoResult.ok;

    if (autoClose) {
      setVideoResult();
      finish();
    }
  }

  @Override
  public void onVideoError(final String error) {
    LOG.debug("onVideoError error: {}", error);
    // Errors close the activity at once whatever autoClose says, and the error message becomes the
    // extra.
    result = VideoResult.error;
    extra = error;
    setVideoResult();
    finish();
  }

  @Override
  public void onVideoStart() {
    LOG.debug("onVideoStart");
  }

  @Override
  public void onWindowFocusChanged(boolean hasFocus) {
    super.onWindowFocusChanged(hasFocus);

    if (hasFocus) {
      // Hides the system bars again each time the window regains focus, as onCreate does on
      // startup.
      Utils.setImmersiveStickyWithHiddenSystemBars(this);
    }
  }

}
