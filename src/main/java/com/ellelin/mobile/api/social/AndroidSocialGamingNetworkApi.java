/*
 * Exposes the social gaming features as static calls that forward unchanged to one
 * SocialGamingNetworkSdk instance. init creates that instance on its first call and ignores later
 * calls. Every other method dereferences sdk, so calling any of them before init throws
 * NullPointerException.
 */
package com.ellelin.mobile.api.social;

public final class AndroidSocialGamingNetworkApi {
    private static AndroidSocialGamingNetworkApi instance;
    /**
     * Holds all state behind these static calls and stays null until init runs.
     */
    private static SocialGamingNetworkSdk sdk;

    private AndroidSocialGamingNetworkApi() {
    }

    /**
     * Repeated calls do nothing: instance marks that setup already happened, so a second call
     * keeps the existing sdk and whatever state it holds.
     */
    public static void init() {
        if (instance == null) {
            instance = new AndroidSocialGamingNetworkApi();
            sdk = new SocialGamingNetworkSdk();
        }
    }

    public static void displayAchievements() {
        sdk.displayAchievements();
    }

    public static void displayLeaderboards(String leaderboardId) {
        sdk.displayLeaderboards(leaderboardId);
    }

    public static void forceLoadAchievements() {
        sdk.forceLoadAchievements();
    }

    public static void forceLoadLeaderboards() {
        sdk.forceLoadLeaderboards();
    }

    public static int getAchievementsProgress(String achievementId, int maxProgress) {
        return sdk.getAchievementsProgress(achievementId, maxProgress);
    }

    public static int getLeaderboardsProgress(String leaderboardId) {
        return sdk.getLeaderboardsProgress(leaderboardId);
    }

    public static String getProfileFirstName() {
        return sdk.getProfileFirstName();
    }

    public static String getProfileId() {
        return sdk.getProfileId();
    }

    public static String getProfileLastName() {
        return sdk.getProfileLastName();
    }

    public static void incrementAchievements(String achievementId, int increment, int maxProgress) {
        sdk.incrementAchievements(achievementId, increment, maxProgress);
    }

    public static boolean isSignedIn() {
        return sdk.isSignedIn();
    }

    public static void signIn(SignInListener listener) {
        sdk.signIn(listener);
    }

    public static void signOut() {
        sdk.signOut();
    }

    public static void submitLeaderboardsScore(String leaderboardId, int score) {
        sdk.submitLeaderboardsScore(leaderboardId, score);
    }

    public static void unlockAchievements(String achievementId) {
        sdk.unlockAchievements(achievementId);
    }

    public static void updateStatus() {
        sdk.updateStatus();
    }
}
