/*
 * Adapts a platform-neutral tracking interface to an Android activity. Tracking consent,
 * authorization and conversion-value calls are stubs, while age range calls go to an AgeRangeApi
 * built from the same activity. requestAgeRange wraps the caller's handler so that at most one
 * result reaches it, racing the API's answer against an optional AgeRangeTimeoutWatchdog that
 * counts down on the main thread and stops counting while the activity is paused. initialize
 * registers a supplier with AndroidTrackingApiProtocol, so each native link gets a new instance
 * bound to that activity.
 */
package com.ellelin.mobile.api.tracking;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.ellelin.mobile.api.tracking.agerange.AgeRangeApi;

import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Android implementation of {@link TrackingApiProtocol}.
 *
 * <p>The tracking-related methods do nothing:</p>
 * <ul>
 *   <li>{@link #showTrackingConsentDialogWithCompletionHandler} never shows any dialog and
 *       never calls its handler.</li>
 *   <li>{@link #getTrackingAuthorizationStatus()} always reports
 *       {@link AuthorizationStatus#NOT_DETERMINED}.</li>
 *   <li>The {@code updateConversionValueClick(...)} overloads do nothing.</li>
 * </ul>
 *
 * <p>{@link #checkAgeRangeAvailability} and {@link #requestAgeRange} are delegated to
 * {@link AgeRangeApi}.</p>
 */
public class AndroidTrackingApi implements TrackingApiProtocol {
    /**
     * Built once in the constructor; every age range call made through this object goes through
     * it.
     */
    private final AgeRangeApi ageRangeApi;
    /**
     * Kept so that each requestAgeRange can create its own watchdog on this activity.
     */
    private final Activity activity;

    public AndroidTrackingApi(Activity activity) {
        this.activity = activity;
        this.ageRangeApi = new AgeRangeApi(activity);
    }

    @Override
    public void checkAgeRangeAvailability(AgeRangeAvailabilityHandler handler) {
        ageRangeApi.checkAgeRangeAvailability(handler);
    }

    @Override
    public void requestAgeRange(Integer minAge, Integer maxAge, Integer ageThreshold, int timeoutMs,
            final RequestAgeRangeHandler handler) {
        // Shared by the wrapper and the timeout call-back; compareAndSet lets only the first of
        // the two through, even when they run on different threads.
        final AtomicBoolean resultDelivered = new AtomicBoolean(false);
        // A timeout of zero or less means no watchdog at all, and the request then waits for the
        // API alone.
        final AgeRangeTimeoutWatchdog watchdog = timeoutMs > 0 ?
                new AgeRangeTimeoutWatchdog(activity, timeoutMs) : null;

        /*
         * Only the first result is passed on to the handler, whether it comes from the age range
         * API or from the timeout watchdog; the watchdog is stopped once a result is delivered.
         */
        RequestAgeRangeHandler ageRangeHandler = new RequestAgeRangeHandler() {
            @Override
            public void onFailure(AgeRangeError error, String errorMessage) {
                if (resultDelivered.compareAndSet(false, true)) {
                    if (watchdog != null) watchdog.stop();
                    handler.onFailure(error, errorMessage);
                }
            }

            @Override
            public void onSuccess(AgeRangeResponseType responseType, Integer ageLower, Integer ageUpper, String newSignalsStatus) {
                if (resultDelivered.compareAndSet(false, true)) {
                    if (watchdog != null) watchdog.stop();
                    handler.onSuccess(responseType, ageLower, ageUpper, newSignalsStatus);
                }
            }
        };

        // The watchdog starts before the request is sent, so even an answer given synchronously
        // inside requestAgeRange finds it running and stops it.
        if (watchdog != null) {
            watchdog.start(() -> {
                // Goes through the wrapper rather than the caller's handler, so a timeout after a
                // real answer is dropped, and a timeout that comes first causes any later answer
                // to be dropped.
                ageRangeHandler.onFailure(AgeRangeError.CLIENT_TRANSIENT_ERROR,
                        "Age range request timed out without a response");
            });
        }

        ageRangeApi.requestAgeRange(ageRangeHandler);
    }

    static public void initialize(Activity activity) {
        // The lambda captures the activity, so every handle linked afterwards gets a new instance
        // tied to it.
        AndroidTrackingApiProtocol.initialize(() -> new AndroidTrackingApi(activity));
    }

    /**
     * Runs a timeout call-back on the main thread. The countdown is cancelled while the game
     * activity is paused and started again when it resumes.
     */
    public static final class AgeRangeTimeoutWatchdog implements Application.ActivityLifecycleCallbacks {
        /**
         * Bound to the main looper, so the timeout runnable runs on the main thread whichever
         * thread calls start.
         */
        private final Handler handler;
        private final Activity gameActivity;
        private final int timeoutMs;
        /**
         * Null until start; the pause and resume call-backs check it, so lifecycle events before
         * start do nothing.
         */
        private Runnable onTimeout;

        private AgeRangeTimeoutWatchdog(Activity gameActivity, int timeoutMs) {
            this.handler = new Handler(Looper.getMainLooper());
            this.gameActivity = gameActivity;
            this.timeoutMs = timeoutMs;
        }

        @Override
        public void onActivityCreated(Activity activity, Bundle bundle) {
        }

        @Override
        public void onActivityPaused(Activity activity) {
            // Lifecycle events for other activities are ignored; only the activity given to the
            // constructor counts.
            if (activity == gameActivity) {
                if (onTimeout != null) handler.removeCallbacks(onTimeout);
            }
        }

        @Override
        public void onActivityResumed(Activity activity) {
            if (activity == gameActivity) {
                // The full timeout is posted again rather than the time left: with 5000 ms, a
                // pause after 3000 ms and a later resume, the call-back fires 5000 ms after the
                // resume.
                if (onTimeout != null) handler.postDelayed(onTimeout, timeoutMs);
            }
        }

        @Override
        public void onActivitySaveInstanceState(Activity activity, Bundle bundle) {
        }

        @Override
        public void onActivityStarted(Activity activity) {
        }

        @Override
        public void onActivityStopped(Activity activity) {
        }

        @Override
        public void onActivityDestroyed(Activity activity) {
        }

        public void start(Runnable onTimeout) {
            this.onTimeout = onTimeout;
            // Registering here means pause and resume are tracked only between start and stop.
            gameActivity.getApplication().registerActivityLifecycleCallbacks(this);
            handler.postDelayed(this.onTimeout, timeoutMs);
        }

        public void stop() {
            // Also reached from inside the timeout itself through the wrapper's onFailure; there
            // the runnable has already run, and the lifecycle registration is released.
            if (onTimeout != null) handler.removeCallbacks(onTimeout);
            gameActivity.getApplication().unregisterActivityLifecycleCallbacks(this);
        }
    }

    @Override
    public final AuthorizationStatus getTrackingAuthorizationStatus() {
        // A constant answer, independent of the activity or of any earlier call.
        return AuthorizationStatus.NOT_DETERMINED;
    }

    @Override
    final public void updateConversionValueClick(Integer conversionValue, CoarseValue coarseValue,
                                                 boolean lockWindow, UpdateConversionCompletionHandler updateConversionCompletionHandler) {
        // no-op
    }

    @Override
    final public void updateConversionValueClick(Integer conversionValue, UpdateConversionCompletionHandler updateConversionCompletionHandler) {
        // no-op
    }

    @Override
    public final void showTrackingConsentDialogWithCompletionHandler(ConsentDialogCompletionHandler consentDialogCompletionHandler) {
        // no-op
    }
}
