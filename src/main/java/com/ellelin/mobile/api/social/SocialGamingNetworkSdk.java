package com.ellelin.mobile.api.social;

import com.ellelin.mobile.android.AndroidModules;
import com.ellelin.mobile.android.BaseActivity;

/**
 * Play Games behind AndroidSocialGamingNetworkApi: sign-in through GooglePlayServicesHelper, and
 * achievements, leaderboards and the profile over its client. Must be built while the context is
 * the BaseActivity, before its onCreate, so the helper's client gets built.
 */
public final class SocialGamingNetworkSdk {
    private final GooglePlayServicesHelper helper;
    private final Achievements achievements;
    private final Leaderboards leaderboards;
    private final Profile profile;

    public SocialGamingNetworkSdk() {
        BaseActivity activity = (BaseActivity) AndroidModules.ContextProvider.getContext();
        helper = new GooglePlayServicesHelper();
        achievements = new Achievements(activity, helper);
        leaderboards = new Leaderboards(activity, helper);
        profile = new Profile(helper);
    }

    public void signIn(SignInListener listener) {
        helper.beginUserInitiatedSignIn(listener);
    }

    public void signOut() {
        helper.signOut();
    }

    public boolean isSignedIn() {
        return helper.isSignedIn();
    }

    /**
     * Reloads the achievements' progress cache while signed in.
     */
    public void updateStatus() {
        if (helper.isSignedIn()) {
            achievements.forceLoad();
        }
    }

    /**
     * The games screens need a signed-in client; while signed out the call is dropped.
     */
    public void displayAchievements() {
        if (helper.isSignedIn()) {
            achievements.display();
        }
    }

    public void displayLeaderboards(String leaderboardId) {
        if (helper.isSignedIn()) {
            leaderboards.display(leaderboardId);
        }
    }

    public void forceLoadAchievements() {
        if (helper.isSignedIn()) {
            achievements.forceLoad();
        }
    }

    public void forceLoadLeaderboards() {
        leaderboards.forceLoad();
    }

    public int getAchievementsProgress(String achievementId, int maxProgress) {
        return achievements.getProgress(achievementId, maxProgress);
    }

    public int getLeaderboardsProgress(String leaderboardId) {
        return leaderboards.getProgress(leaderboardId);
    }

    public void unlockAchievements(String achievementId) {
        achievements.unlock(achievementId);
    }

    public void incrementAchievements(String achievementId, int increment, int maxProgress) {
        achievements.increment(achievementId, increment, maxProgress);
    }

    public void submitLeaderboardsScore(String leaderboardId, int score) {
        leaderboards.submitScore(leaderboardId, score);
    }

    public String getProfileId() {
        return profile.getId();
    }

    public String getProfileFirstName() {
        return profile.getFirstName();
    }

    public String getProfileLastName() {
        return profile.getLastName();
    }
}
