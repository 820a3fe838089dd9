/*
 * Static facade that creates one LocalyticsSdk in init and forwards every call to it, so init must
 * run first. localyticsInit must come before the emit, dimension and customer ID calls, because
 * those post work through the activity that localyticsInit stores. The session listener can be set
 * any time after init.
 */
package com.ellelin.mobile.api.statistics.localytics;

public final class AndroidLocalyticsApi {
    private static AndroidLocalyticsApi instance;
    private static LocalyticsSdk sdk;

    private AndroidLocalyticsApi() {
    }

    public static void init() {
        if(instance == null) {
            instance = new AndroidLocalyticsApi();
            sdk = new LocalyticsSdk();
        }
    }

    public static void localyticsEmit(String eventName, String[] args, double value) {
        sdk.localyticsEmit(eventName, args, value);
    }

    public static void localyticsInit(String apiToken) {
        sdk.localyticsInit(apiToken);
    }

    public static void localyticsSetCustomDimension(final int dimension, final String value) {
        sdk.localyticsSetCustomDimension(dimension, value);
    }

    public static void localyticsSetCustomerId(String customerId) {
        sdk.localyticsSetCustomerId(customerId);
    }

    public static void localyticsSetSessionListener(SessionListener listener) {
        sdk.localyticsSetSessionListener(listener);
    }
}
