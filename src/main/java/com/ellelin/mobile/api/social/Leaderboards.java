/*
 * Opens the Play Games screen for one leaderboard and submits scores to it while signed in.
 */
package com.ellelin.mobile.api.social;

import android.app.Activity;

import com.google.android.gms.games.Games;

public final class Leaderboards {

    /**
     * Request code for the leaderboard screen; the helper's onActivityResult acts on it only when
     * the result is RESULT_RECONNECT_REQUIRED.
     */
    private final static int REQUEST_LEADERBOARD = 6;

    private final Activity mContext;
    private final GooglePlayServicesHelper mHelper;

    public Leaderboards(Activity context, GooglePlayServicesHelper helper) {
        this.mContext = context;
        this.mHelper = helper;
    }

    public void display(String id) {
        mContext.startActivityForResult(Games.Leaderboards.getLeaderboardIntent(mHelper.getApiClient(), id), REQUEST_LEADERBOARD);
    }

    public void submitScore(String id, int progress) {
        // Scores of zero or less are not sent, so submitScore(id, 0) does nothing, and nothing is
        // sent while signed out.
        if (progress > 0 && mHelper.isSignedIn()) {
            Games.Leaderboards.submitScore(mHelper.getApiClient(), id, progress);
        }
    }

    public void forceLoad() {

    }

    public int getProgress(String id) {
        return 0;
    }
}
