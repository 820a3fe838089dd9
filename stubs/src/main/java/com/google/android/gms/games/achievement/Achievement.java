// Stand-in for Google Play Games services (play-services-games, not served): one achievement.
package com.google.android.gms.games.achievement;

/**
 * Keeps only id, type and current steps; the library's Achievement also reports state, name and
 * total steps.
 */
public final class Achievement {
    public static final int TYPE_STANDARD = 0;
    public static final int TYPE_INCREMENTAL = 1;

    private final String id;
    private final int type;
    private final int currentSteps;

    Achievement(String id, int type, int currentSteps) {
        this.id = id;
        this.type = type;
        this.currentSteps = currentSteps;
    }

    public String getAchievementId() {
        return id;
    }

    public int getType() {
        return type;
    }

    public int getCurrentSteps() {
        return currentSteps;
    }
}
