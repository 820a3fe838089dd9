/*
 * Runs a playable ad in PlayableAdsActivity and reports the outcome to one pending
 * PlayableListener. The constructor registers a result launcher with the activity's
 * ActivityResultRegistry, using the activity as lifecycle owner. AndroidX requires that
 * registration to happen before the activity reaches STARTED, so the controller must be built
 * early. startPlayable stores the listener and only then launches the activity. When the result
 * comes back, the callback atomically takes and clears the stored listener. It then maps the
 * result extras to a win, a loss or an error.
 */
package com.ellelin.mobile.api.advertising;

import android.content.Intent;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.ellelin.mobile.android.BaseActivity;
import com.ellelin.mobile.api.advertising.playable.PlayableAdsActivity;

import java.util.concurrent.atomic.AtomicReference;

public class PlayableAdsController {
    /**
     * Holds at most one pending listener. A second startPlayable before the first result arrives
     * replaces the earlier listener, which then receives nothing.
     */
    private final AtomicReference<PlayableListener> playableListener = new AtomicReference<>(null);
    private final BaseActivity baseActivity;
    private final ActivityResultLauncher<Intent> playableLauncher;

    public PlayableAdsController(BaseActivity activity) {
        baseActivity = activity;

        ActivityResultCallback<ActivityResult> callback =
                new ActivityResultCallback<ActivityResult>() {
                    // Replaces a missing error message with a fixed text, so the listener always
                    // gets a non-null message. Any reward string is passed through unchanged.
                    private void onResultError(
                            @NonNull PlayableListener currentListener,
                            @Nullable String onErrorMessage,
                            @Nullable String onWinReward) {
                        final String errorMessage =
                                (onErrorMessage == null)
                                        ? "Received null error message from PlayableAdsActivity."
                                        : onErrorMessage;
                        currentListener.onError(
                                AdvertisingError.NATIVE_PLAYABLE_ERROR, errorMessage, onWinReward);
                    }

                    @Override
                    public void onActivityResult(ActivityResult result) {
                        // getAndSet(null) delivers each result to a listener at most once. A
                        // result that arrives with no pending listener is dropped.
                        final PlayableListener currentListener = playableListener.getAndSet(null);
                        if (currentListener != null) {
                            final Intent intent = result.getData();
                            // Defaults to 2 so that a result with no data intent, or an intent
                            // without a "result" extra, ends in the error branch.
                            int status = 2;
                            String errorMessage = null;
                            String onWinReward = null;
                            if (intent != null) {
                                errorMessage = intent.getStringExtra("err_key");
                                // The same "warn_key" extra is forwarded to onWin, onLose and
                                // onError alike.
                                onWinReward = intent.getStringExtra("warn_key");
                                status = intent.getIntExtra("result", 2);
                            }

                            // Status 0 means win and 1 means lose. Any other value, including the
                            // default 2, is reported as NATIVE_PLAYABLE_ERROR.
                            if (status == 0) {
                                currentListener.onWin(onWinReward);
                            } else if (status == 1) {
                                currentListener.onLose(onWinReward);
                            } else {
                                onResultError(currentListener, errorMessage, onWinReward);
                            }
                        }
                    }
                };

        // Registers under the fixed key "mf-plugin-playable-ads". The activity's lifecycle ties
        // the registration to that activity, which unregisters it when destroyed.
        playableLauncher =
                activity.getActivityResultRegistry()
                        .register(
                                "mf-plugin-playable-ads",
                                activity,
                                new ActivityResultContracts.StartActivityForResult(),
                                callback);
    }

    /**
     * The listener is set before launch, so the result callback always finds it.
     */
    public void startPlayable(@NonNull String url, @NonNull PlayableListener listener) {
        playableListener.set(listener);

        final Intent intent = new Intent(baseActivity, PlayableAdsActivity.class);
        intent.putExtra("url", url);
        playableLauncher.launch(intent);
    }
}
