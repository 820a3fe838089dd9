/*
 * Static facade that routes every call to one shared FacebookSDK, which init creates with only the
 * "public_profile" read permission. Each method other than init reads the static sdk field, so
 * init has to run first.
 */
package com.ellelin.mobile.api;

import java.util.Arrays;

public final class AndroidFacebookApi {

    private static FacebookSDK sdk;
    private static AndroidFacebookApi instance;

    private AndroidFacebookApi() {
    }

    /**
     * Repeated calls do nothing once instance is set, so the first FacebookSDK, its activity
     * registration and its profile listeners are kept.
     */
    public static void init() {
        if (instance == null) {
            instance = new AndroidFacebookApi();
            sdk = new FacebookSDK(Arrays.asList("public_profile"));
        }
    }

    public static void login(LoginListener listener) {
        sdk.login(listener);
    }

    public static void logout() {
        sdk.logout();
    }

    public static boolean isLoggedIn() {
        return sdk.isLoggedIn();
    }

    public static boolean canVisitFacebook(String scheme, String facebookId) {
        return sdk.canVisitFacebook(scheme, facebookId);
    }

    public static void visitFacebook(String scheme, String facebookId) {
        sdk.visitFacebook(scheme, facebookId);
    }

    public static String getId() {
        return sdk.getId();
    }

    public static String getFirstName() {
        return sdk.getFirstName();
    }

    public static String getLastName() {
        return sdk.getLastName();
    }

    public static byte[] getProfilePicture() {
        return sdk.getProfilePicture();
    }

    public static String getAccessToken() {
        return sdk.getAccessToken();
    }

    public static void addListener(ProfileListener profileListener) {
        sdk.addListener(profileListener);
    }

    public static void removeListener(ProfileListener profileListener) {
        sdk.removeListener(profileListener);
    }

    /**
     * The applicationId argument is passed on, but FacebookSDK builds its logger from the activity
     * context alone.
     */
    public static void initStatistics(String applicationId) {
        sdk.initStatisticsLogger(applicationId);
    }

    /**
     * The parameters array is passed unchanged; FacebookSDK reads it as alternating key and value
     * entries.
     */
    public static void emitStatisticsEvent(String eventId, String[] parameters) {
        sdk.statisticsEmmit(eventId, parameters);
    }

    public static void enableDebugLogging() {
        sdk.enableDebugLogging();
    }
}
