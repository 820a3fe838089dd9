/*
 * Reads the signed-in player's id and display name from Play Games through the shared helper, and
 * returns an empty string for each while not signed in.
 */
package com.ellelin.mobile.api.social;

import com.google.android.gms.games.Games;

public final class Profile {
    private final GooglePlayServicesHelper mHelper;

    public Profile(GooglePlayServicesHelper helper) {
        this.mHelper = helper;
    }

    public String getId() {
        return mHelper.isSignedIn() ? Games.Players.getCurrentPlayerId(mHelper.getApiClient()) : "";
    }

    public String getFirstName() {
        return mHelper.isSignedIn() ? Games.Players.getCurrentPlayer(mHelper.getApiClient()).getDisplayName() : "";
    }

    public String getLastName() {
        return null;
    }
}
