// Stand-in for Google Play Games services (play-services-games, not served): achievements, kept by
// GamesClient.
package com.google.android.gms.games.achievement;

import android.content.Intent;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.PendingResults;
import com.google.android.gms.common.api.Result;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.games.GamesClient;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public final class Achievements {
    public interface LoadAchievementsResult extends Result {
        AchievementBuffer getAchievements();
    }

    public Achievements() {
    }

    public Intent getAchievementsIntent(GoogleApiClient apiClient) {
        GamesClient.of(apiClient);
        return new Intent("com.google.android.gms.games.VIEW_ACHIEVEMENTS");
    }

    public void unlock(GoogleApiClient apiClient, String id) {
        GamesClient.of(apiClient);
        GamesClient.unlocked.add(id);
    }

    public void incrementImmediate(GoogleApiClient apiClient, String id, int numSteps) {
        GamesClient.of(apiClient);
        Integer current = GamesClient.steps.get(id);
        // Steps grow without bound, unlike the service, which stops an incremental achievement at
        // its total steps.
        GamesClient.steps.put(id, (current == null ? 0 : current) + numSteps);
    }

    /**
     * Ignores forceReload and lists only the achievements touched in this process, unlike the
     * service, which lists all the game defines.
     */
    public PendingResult<LoadAchievementsResult> load(GoogleApiClient apiClient, boolean forceReload) {
        GamesClient.of(apiClient);
        final List<Achievement> achievements = new ArrayList<>();
        for (Map.Entry<String, Integer> entry : GamesClient.steps.entrySet()) {
            achievements.add(new Achievement(entry.getKey(), Achievement.TYPE_INCREMENTAL, entry.getValue()));
        }
        for (String id : GamesClient.unlocked) {
            if (!GamesClient.steps.containsKey(id)) {
                achievements.add(new Achievement(id, Achievement.TYPE_STANDARD, 0));
            }
        }
        return PendingResults.immediatePendingResult((LoadAchievementsResult) new LoadAchievementsResult() {
            @Override
            public Status getStatus() {
                return Status.RESULT_SUCCESS;
            }

            @Override
            public AchievementBuffer getAchievements() {
                return new AchievementBuffer(achievements);
            }
        });
    }
}
