// Stand-in for Google Play Games services (play-services-games, not served): the games client that
// GoogleApiClient connects, and the player's achievements and leaderboard scores, kept in memory.
package com.google.android.gms.games;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.Feature;
import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.Scope;
import com.google.android.gms.common.internal.BaseGmsClient;
import com.google.android.gms.common.internal.ClientSettings;
import com.google.android.gms.common.internal.IAccountAccessor;

import java.io.FileDescriptor;
import java.io.PrintWriter;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

public final class GamesClient implements Api.Client {
    static final Api.ClientKey<GamesClient> KEY = new Api.ClientKey<>();

    static final Api.AbstractClientBuilder<GamesClient, Api.ApiOptions.NoOptions> BUILDER =
            new Api.AbstractClientBuilder<GamesClient, Api.ApiOptions.NoOptions>() {
                @Override
                public GamesClient buildClient(Context context, Looper looper, ClientSettings settings,
                                               Api.ApiOptions.NoOptions options,
                                               GoogleApiClient.ConnectionCallbacks callbacks,
                                               GoogleApiClient.OnConnectionFailedListener failedListener) {
                    return new GamesClient(looper, callbacks);
                }
            };

    /** The player every connection signs in. */
    static final String PLAYER_ID = "local-player";
    static final String PLAYER_NAME = "Player";

    /** When set, every connection fails with this result (tests use it for refused sign-ins). */
    private static ConnectionResult connectionFailure;

    public static final Set<String> unlocked = new LinkedHashSet<>();
    public static final Map<String, Integer> steps = new LinkedHashMap<>();
    public static final Map<String, Long> scores = new LinkedHashMap<>();

    private final Handler handler;
    private final GoogleApiClient.ConnectionCallbacks callbacks;
    private boolean connected;

    private GamesClient(Looper looper, GoogleApiClient.ConnectionCallbacks callbacks) {
        this.handler = new Handler(looper);
        this.callbacks = callbacks;
    }

    public static void setConnectionFailure(ConnectionResult failure) {
        connectionFailure = failure;
    }

    public static void reset() {
        connectionFailure = null;
        unlocked.clear();
        steps.clear();
        scores.clear();
    }

    /** Checks the client is connected, as the games calls need. */
    public static GamesClient of(GoogleApiClient apiClient) {
        GamesClient client = apiClient.getClient(KEY);
        if (!client.connected) {
            throw new IllegalStateException("GoogleApiClient is not connected yet.");
        }
        return client;
    }

    @Override
    public void connect(final BaseGmsClient.ConnectionProgressReportCallbacks progress) {
        final ConnectionResult failure = connectionFailure;
        // Nothing is bound here. The result is posted to the client's looper with no Play services
        // connection, so it always arrives after connect returns.
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (failure != null) {
                    progress.onReportServiceBinding(failure);
                    return;
                }
                connected = true;
                progress.onReportServiceBinding(ConnectionResult.RESULT_SUCCESS);
                callbacks.onConnected(null);
            }
        });
    }

    @Override
    public void disconnect() {
        connected = false;
    }

    @Override
    public void disconnect(String reason) {
        connected = false;
    }

    @Override
    public boolean isConnected() {
        return connected;
    }

    @Override
    public boolean isConnecting() {
        // This is always false, even while that posted result is pending; the real client reports
        // true from connect until binding ends.
        return false;
    }

    @Override
    public void onUserSignOut(BaseGmsClient.SignOutCallbacks signOutCallbacks) {
        signOutCallbacks.onSignOutComplete();
    }

    @Override
    public int getMinApkVersion() {
        return 0;
    }

    @Override
    public Intent getSignInIntent() {
        return null;
    }

    @Override
    public IBinder getServiceBrokerBinder() {
        return null;
    }

    @Override
    public String getEndpointPackageName() {
        return "com.google.android.gms";
    }

    @Override
    public String getLastDisconnectMessage() {
        return null;
    }

    @Override
    public Set<Scope> getScopesForConnectionlessNonSignIn() {
        return Collections.emptySet();
    }

    @Override
    public void dump(String prefix, FileDescriptor fd, PrintWriter writer, String[] args) {
    }

    @Override
    public void getRemoteService(IAccountAccessor accountAccessor, Set<Scope> scopes) {
    }

    @Override
    public boolean providesSignIn() {
        return false;
    }

    @Override
    public boolean requiresAccount() {
        return false;
    }

    @Override
    public boolean requiresGooglePlayServices() {
        // This is false, so no installed Play services are needed, unlike the real games client.
        return false;
    }

    @Override
    public boolean requiresSignIn() {
        return false;
    }

    @Override
    public Feature[] getAvailableFeatures() {
        return new Feature[0];
    }

    @Override
    public Feature[] getRequiredFeatures() {
        return new Feature[0];
    }
}
