// Stand-in for Google Play Games services (play-services-games, not served): the entry points the
// game calls, over the in-memory GamesClient.
package com.google.android.gms.games;

import android.view.View;

import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.PendingResults;
import com.google.android.gms.common.api.Scope;
import com.google.android.gms.common.api.Status;

public final class Games {
    public static final Api<Api.ApiOptions.NoOptions> API = new Api<>("Games.API", GamesClient.BUILDER, GamesClient.KEY);
    public static final Scope SCOPE_GAMES = new Scope("https://www.googleapis.com/auth/games");
    public static final com.google.android.gms.games.achievement.Achievements Achievements =
            new com.google.android.gms.games.achievement.Achievements();
    public static final com.google.android.gms.games.leaderboard.Leaderboards Leaderboards =
            new com.google.android.gms.games.leaderboard.Leaderboards();
    public static final Players Players = new Players();

    private Games() {
    }

    public static PendingResult<Status> signOut(GoogleApiClient apiClient) {
        GamesClient.of(apiClient);
        return PendingResults.immediatePendingResult(Status.RESULT_SUCCESS);
    }

    /**
     * The body is empty because this stub shows no popups; the library shows its games popups over
     * this view.
     */
    public static void setViewForPopups(GoogleApiClient apiClient, View view) {
    }
}
