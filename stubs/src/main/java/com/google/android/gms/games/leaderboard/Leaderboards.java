// Stand-in for Google Play Games services (play-services-games, not served): leaderboards, kept by
// GamesClient (the best score of each).
package com.google.android.gms.games.leaderboard;

import android.content.Intent;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.games.GamesClient;

public final class Leaderboards {
    public Leaderboards() {
    }

    public Intent getLeaderboardIntent(GoogleApiClient apiClient, String leaderboardId) {
        GamesClient.of(apiClient);
        return new Intent("com.google.android.gms.games.VIEW_LEADERBOARD_SCORES")
                .putExtra("com.google.android.gms.games.LEADERBOARD_ID", leaderboardId);
    }

    public void submitScore(GoogleApiClient apiClient, String leaderboardId, long score) {
        GamesClient.of(apiClient);
        Long best = GamesClient.scores.get(leaderboardId);
        // Always keeps the higher score, while the service follows each leaderboard's sort order,
        // where lower can be better.
        if (best == null || score > best) {
            GamesClient.scores.put(leaderboardId, score);
        }
    }
}
