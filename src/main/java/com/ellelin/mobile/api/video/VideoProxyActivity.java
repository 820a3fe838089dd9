/*
 * Relays the video URI, source type and player pointer from its launching intent to
 * FullScreenPlayer, then hands the player's reply to AndroidVideoPlayer and closes itself.
 */
package com.ellelin.mobile.api.video;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

public class VideoProxyActivity extends Activity {

  private static final int VIDEO_REQUEST = 1;

  @Override protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    Intent player = new Intent(VideoProxyActivity.this, FullScreenPlayer.class);
    player.putExtra(FullScreenPlayer.VIDEO_URI, getIntent().getStringExtra(FullScreenPlayer.VIDEO_URI));
    player.putExtra(FullScreenPlayer.SOURCE_TYPE, getIntent().getStringExtra(FullScreenPlayer.SOURCE_TYPE));
    // An absent pointer is forwarded as 0.
    player.putExtra(FullScreenPlayer.PLAYER_PTR, getIntent().getLongExtra(FullScreenPlayer.PLAYER_PTR, 0));
    startActivityForResult(player, VIDEO_REQUEST);
  }


  @Override protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    // Only an OK reply to this request is reported; any other outcome just closes the proxy.
    if (requestCode == VIDEO_REQUEST && resultCode == RESULT_OK) {
      AndroidVideoPlayer.videoResult(data.getLongExtra(FullScreenPlayer.PLAYER_PTR, 0), data.getStringExtra(FullScreenPlayer.VIDEO_RESULT), data.getStringExtra(FullScreenPlayer.VIDEO_RESULT_EXTRA));
    }
    finish();
  }
}
