/*
 * Wraps Play Games achievements for one activity and sign-in helper. Unlocks and increments are
 * sent only while signed in, and the achievements screen is opened as an activity-result request.
 * A server load caches the current step count of each incremental achievement. getProgress reads
 * only that cache, so it reports 0 until forceLoad has run and its result has arrived.
 */
package com.ellelin.mobile.api.social;

import android.app.Activity;

import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.games.Games;
import com.google.android.gms.games.GamesStatusCodes;
import com.google.android.gms.games.achievement.Achievement;
import com.google.android.gms.games.achievement.AchievementBuffer;

import java.util.HashMap;
import java.util.Map;

public final class Achievements implements ResultCallback<com.google.android.gms.games.achievement.Achievements.LoadAchievementsResult> {
    private final Activity context;
    private final GooglePlayServicesHelper mHelper;
    /**
     * Request code sent with the achievements screen; the helper's result handler gives special
     * handling only to code 4, so a result with this code has an effect only when it is
     * RESULT_RECONNECT_REQUIRED.
     */
    public final static int REQUEST_ACHIEVEMENTS = 5;

    /**
     * Maps an achievement id to its current steps and is written only by onResult; a reload
     * overwrites entries but never removes them.
     */
    private final Map<String, Integer> progress = new HashMap<String, Integer>();

    public Achievements(Activity context, GooglePlayServicesHelper helper) {
        this.context = context;
        this.mHelper = helper;
    }

    public void display() {
        context.startActivityForResult(Games.Achievements.getAchievementsIntent(mHelper.getApiClient()), REQUEST_ACHIEVEMENTS);
    }

    public void unlock(String id) {
        if (mHelper.isSignedIn()) {
            Games.Achievements.unlock(mHelper.getApiClient(), id);
        }
    }

    public void increment(String id, int delta, int maxValue) {
        // A delta of zero or less sends nothing, so increment(id, 0, 10) does nothing; nothing is
        // sent while signed out either.
        if (delta > 0 && mHelper.isSignedIn()) {
            Games.Achievements.incrementImmediate(mHelper.getApiClient(), id, delta);
        }
    }

    public int getProgress(String id, int maxValue) {
        Integer result = progress.get(id);
        return result == null ? 0 : result;
    }

    public void forceLoad() {
        // true forces a server reload instead of using cached data.
        Games.Achievements.load(mHelper.getApiClient(), true).setResultCallback(this);
    }

    @Override
    public void onResult(com.google.android.gms.games.achievement.Achievements.LoadAchievementsResult result) {
        // The buffer is closed in both branches, including when the status is not OK, so its data
        // is released. Non-incremental achievements are skipped because they have no step count to
        // cache.
        if (result != null && result.getStatus().getStatusCode() == GamesStatusCodes.STATUS_OK && result.getAchievements() != null) {
            AchievementBuffer ab = result.getAchievements();
            for (Achievement achievement : ab) {
                if (achievement.getType() == Achievement.TYPE_INCREMENTAL) {
                    progress.put(achievement.getAchievementId(), achievement.getCurrentSteps());
                }
            }
            ab.close();
        } else if (result != null && result.getAchievements() != null) {
            result.getAchievements().close();
        }
    }
}
