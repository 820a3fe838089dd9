/*
 * Static facade that creates one GoogleAnalyticsSdk in init and forwards each call to it. init
 * must run before the other methods. initGoogleAnalytics must run before either emit method,
 * because the SDK's tracker is set only there.
 */
package com.ellelin.mobile.api.statistics.ga;

public final class AndroidGoogleAnalyticsApi {
    private static AndroidGoogleAnalyticsApi instance;
    private static GoogleAnalyticsSdk sdk;

    private AndroidGoogleAnalyticsApi() {
    }

    public static void init() {
        if(instance == null) {
            instance = new AndroidGoogleAnalyticsApi();
            sdk = new GoogleAnalyticsSdk();
        }
    }

    public static void emitStatisticsEvent(String eventName, String[] args) {
        sdk.emitStatisticsEvent(eventName, args);
    }

    public static void emitEvent(String category, long value, boolean valueSpecified, String action, String label) {
        sdk.emitEvent(category, value, valueSpecified, action, label);
    }

    public static void initGoogleAnalytics(String trackingId) {
        sdk.initGoogleAnalytics(trackingId);
    }
}
