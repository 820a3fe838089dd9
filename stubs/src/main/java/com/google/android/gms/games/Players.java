// Stand-in for Google Play Games services (play-services-games, not served): the signed-in player.
package com.google.android.gms.games;

import com.google.android.gms.common.api.GoogleApiClient;

public final class Players {
    Players() {
    }

    public String getCurrentPlayerId(GoogleApiClient apiClient) {
        GamesClient.of(apiClient);
        return GamesClient.PLAYER_ID;
    }

    public Player getCurrentPlayer(GoogleApiClient apiClient) {
        GamesClient.of(apiClient);
        return new Player(GamesClient.PLAYER_NAME);
    }
}
