/*
 * Manages the Play Games connection for the app's BaseActivity by hooking into that activity's
 * lifecycle. The client and preferences are built in the activity's onCreate callback, and onStart
 * connects automatically unless a stored flag says not to. When the user can resolve a failure, a
 * resolution screen opens with request code 4, and its result comes back through onActivityResult,
 * which reconnects. Sign-in listeners wait in a list, are each told success or failure once on the
 * rendering thread, and are then dropped. Success stores the startup flag as true; failure and
 * sign-out store it as false.
 */
package com.ellelin.mobile.api.social;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.games.Games;
import com.google.android.gms.games.GamesActivityResultCodes;
import com.ellelin.mobile.android.ActivityLifecycleListener;
import com.ellelin.mobile.android.AndroidModules;
import com.ellelin.mobile.android.BaseActivity;
import com.ellelin.mobile.utils.RenderingThreadRunner;

import java.util.ArrayList;
import java.util.List;

public class GooglePlayServicesHelper implements GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener {
    protected boolean mDebugLog = false;
    private GoogleApiClient mGoogleApiClient;
    /**
     * True while a resolution screen started by onConnectionFailed is open. Further failures are
     * ignored until onActivityResult or onSingInFailed clears it.
     */
    private boolean mResolvingConnectionFailure = false;
    /**
     * Starts true, so the first failure, such as one from the automatic connect in onStart, may
     * open a resolution. After that one attempt, only failures during a user-started sign-in do.
     */
    private boolean mAutoStartSignInflow = true;
    private boolean mSignInStarted = false;

    private final BaseActivity mContext;

    private static String GOOGLE_PLAY_SERVICES_HELPER = "GOOGLE_PLAY_SERVICES_HELPER";
    /**
     * Preference key for whether onStart should connect. A missing entry reads as true, so a fresh
     * install connects on its first start.
     */
    private static String STARTUP_SIGN_IN_REQUIRED_KEY = "STARTUP_SIGN_IN_REQUIRED_KEY";
    SharedPreferences mPreferences;

    private final List<SignInListener> listeners = new ArrayList<SignInListener>();

    public GooglePlayServicesHelper() {
        // The provider's context must be a BaseActivity or this cast throws. mPreferences and
        // mGoogleApiClient stay null until the registered onCreate callback runs, and onStart,
        // sign-in and sign-out use them without a null check, so that callback must run first.
        mContext = (BaseActivity) AndroidModules.ContextProvider.getContext();

        mContext.addListener(new ActivityLifecycleListener() {
            @Override
            public void onStart() {
                if (isStartupLoginAllowed())
                    mGoogleApiClient.connect();
            }

            @Override
            public void onResume() {

            }

            @Override
            public void onPause() {

            }

            @Override
            public void onStop() {

            }

            @Override
            public void onDestroy() {

            }

            @Override
            public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
                Log.d("GPSHelper", "requestCode = " + requestCode + ", resultCode = " + resultCode);

                // Cleared for every result, including those from the achievements and leaderboards
                // screens (codes 5 and 6), so no resolution counts as open once any activity
                // returns.
                mResolvingConnectionFailure = false;
                if (resultCode == Activity.RESULT_OK) {
                    // Code 4 is the resolution started in onConnectionFailed. When it succeeds,
                    // the client connects again unless a connect is already under way or done.
                    if (requestCode == 4) {
                        if (!mGoogleApiClient.isConnecting() && !mGoogleApiClient.isConnected()) {
                            mGoogleApiClient.connect();
                        }
                    }
                } else if (resultCode == GamesActivityResultCodes.RESULT_RECONNECT_REQUIRED) {
                    // Any screen may report RESULT_RECONNECT_REQUIRED. The client is only
                    // disconnected here; a new connect waits for the next onStart or user sign-in.
                    mGoogleApiClient.disconnect();
                } else if (requestCode == 4) {
                    // Any other result of the resolution, such as a cancel, counts as failure and
                    // turns off connecting on start. Closing the games screens is no failure.
                    onSingInFailed();
                }

                return false;
            }

            @Override
            public void onCreate() {
                mPreferences = mContext.getSharedPreferences(GOOGLE_PLAY_SERVICES_HELPER, Context.MODE_PRIVATE);
                // The client requests the Games API and games scope and anchors Games popups to
                // the activity's content view; onConnected sets that view again once connected.
                mGoogleApiClient = new GoogleApiClient.Builder(mContext)
                        .addConnectionCallbacks(GooglePlayServicesHelper.this)
                        .addOnConnectionFailedListener(GooglePlayServicesHelper.this)
                        .setViewForPopups(mContext.findViewById(android.R.id.content))
                        .addApi(Games.API).addScope(Games.SCOPE_GAMES)
                        .build();
            }
        });
    }

    public GoogleApiClient getApiClient() {
        return mGoogleApiClient;
    }

    public boolean isSignedIn() {
        return mGoogleApiClient != null && mGoogleApiClient.isConnected();
    }

    public void beginUserInitiatedSignIn(SignInListener listener) {
        // Marks the sign-in as user-started, which lets onConnectionFailed open a resolution even
        // after the automatic attempt has used up mAutoStartSignInflow.
        mSignInStarted = true;
        addSignInListener(listener);
        // If the client is already connected, the listener is told of success at once instead of
        // waiting for a connect event that would never come.
        if (mGoogleApiClient.isConnected()) {
            onSignInSucceed();
        } else {
            mGoogleApiClient.connect();
        }
    }

    public void signOut() {
        if (isSignedIn()) {
            Games.signOut(mGoogleApiClient);
            mGoogleApiClient.disconnect();
        }
        // Pending listeners are dropped without being called. The stored flag then stops onStart
        // from connecting until a later sign-in succeeds.
        listeners.clear();
        setStartupLoginAllowed(false);
    }

    protected void addSignInListener(SignInListener listener) {
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    @Override
    public void onConnected(Bundle bundle) {
        Games.setViewForPopups(getApiClient(), mContext.getWindow().getDecorView().findViewById(android.R.id.content));
        onSignInSucceed();
    }

    @Override
    public void onConnectionSuspended(int cause) {
        // Reconnects straight away after a suspension, and no listener is notified.
        mGoogleApiClient.connect();
    }

    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {
        if (mResolvingConnectionFailure) {
            return;
        }

        // Example: the onStart connect fails and the result has a resolution. mAutoStartSignInflow
        // is true, so both flags are cleared and the resolution opens. A later failure with no
        // user sign-in skips this block and goes to onSingInFailed.
        if (mSignInStarted || mAutoStartSignInflow) {
            mAutoStartSignInflow = false;
            mSignInStarted = false;
            if (connectionResult.hasResolution()) {
                mResolvingConnectionFailure = true;
                try {
                    connectionResult.startResolutionForResult(mContext, 4);
                } catch (IntentSender.SendIntentException e) {
                    // Try connecting again
                    mGoogleApiClient.connect();
                }
            } else {
                onSingInFailed();
            }
            return;
        }
        onSingInFailed();
    }

    private void onSignInSucceed() {
        new RenderingThreadRunner().run(new Runnable() {
            @Override
            public void run() {
                // The list is copied and cleared before any listener is called, so each listener
                // hears the outcome once, and a listener added from inside a callback waits for
                // the next outcome.
                List<SignInListener> copy = new ArrayList<SignInListener>(listeners);
                listeners.clear();
                for (SignInListener listener : copy) {
                    listener.onSuccess();
                }
            }
        });
        // Runs on the calling thread, not inside the task handed to RenderingThreadRunner.
        setStartupLoginAllowed(true);
    }

    private void onSingInFailed() {
        // Clearing the flag here lets the next connection failure be handled again instead of
        // being ignored.
        mResolvingConnectionFailure = false;
        new RenderingThreadRunner().run(new Runnable() {
            @Override
            public void run() {
                List<SignInListener> copy = new ArrayList<SignInListener>(listeners);
                listeners.clear();
                for (SignInListener listener : copy) {
                    listener.onFail();
                }
            }
        });
        setStartupLoginAllowed(false);
    }

    private boolean isStartupLoginAllowed() {
        return mPreferences.getBoolean(STARTUP_SIGN_IN_REQUIRED_KEY, true);
    }

    private void setStartupLoginAllowed(boolean value) {
        SharedPreferences.Editor editor = mPreferences.edit();
        editor.putBoolean(STARTUP_SIGN_IN_REQUIRED_KEY, value);
        // commit writes synchronously, so the flag is stored before this method returns.
        editor.commit();
    }
}
