/*
 * Hosts a video ad from the provider singleton. On create it takes the ad intent from the
 * provider. It launches that intent once from onStart and waits for its result. It then turns the
 * returned status into a result, hands it back to the provider and closes itself.
 */
package com.ellelin.mobile;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

public class FyberSDKActivity extends Activity {

    private static final String TAG = "[FYB]";
    private static final int FYBER_ACTIVITY_REQUEST_CODE = 7788;
    private Intent videoAdIntent = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The intent is read once per creation. If the provider has none, nothing is launched.
        videoAdIntent = FyberSDKProvider.INSTANCE().getFyberVideoAdIntent();
    }

    @Override
    protected void onStart() {
        super.onStart();
        if (videoAdIntent != null) {
            startActivityForResult(videoAdIntent, FYBER_ACTIVITY_REQUEST_CODE);
            // Clearing the field stops a second launch. onStart runs again when the ad activity
            // returns, and without this the ad would be started twice.
            videoAdIntent = null;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // ERROR stays the result when the result is not OK, when the request code differs, or when
        // the status matches neither suffix below.
        VideoAdsResultListener.VideoAdsResult result = VideoAdsResultListener.VideoAdsResult.ERROR;
        if (resultCode == RESULT_OK && requestCode == FYBER_ACTIVITY_REQUEST_CODE) {
            String resultStatus = data.getStringExtra("ENGAGEMENT_STATUS");
            // Only the end of the status string is matched, so any prefix before the suffix is
            // ignored.
            if (resultStatus.endsWith("CLOSE_FINISHED")) {
                result = VideoAdsResultListener.VideoAdsResult.FINISHED;
            } else if (resultStatus.endsWith("CLOSE_ABORTED")) {
                result = VideoAdsResultListener.VideoAdsResult.ABORTED;
            }
        }
        FyberSDKProvider.INSTANCE().handleVideoAdResult(result);
        finish();
    }
}
