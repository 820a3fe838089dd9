/*
 * Static facade that keeps one AppsFlyerSDK in a static field and forwards calls to it.
 * appsFlyerInit creates that SDK with the IMEI and Android ID flags stored here. Flags set before
 * appsFlyerInit take effect when the SDK is created. Flags set after it are pushed to the live SDK
 * as well as stored. startTracking, setLogLevel, stopTracking and the two collect setters skip the
 * SDK call until appsFlyerInit has run. appsFlyerEmit, appsFlyerSetCustomerId and getAppsFlyerUID
 * call the SDK directly, so they need appsFlyerInit first.
 */
package com.ellelin.mobile.api.statistics.appsflyer;

import java.util.HashMap;
import java.util.Map;

public final class AndroidAppsFlyerApi {
    private static AndroidAppsFlyerApi instance;
    private static AppsFlyerSDK appsFlyerSDK;

    /**
     * Defaults read by appsFlyerInit; the collect setters overwrite them, so a later appsFlyerInit
     * uses the latest choice.
     */
    private static boolean trackIMEI = true;
    private static boolean trackAndroidID = true;

    private AndroidAppsFlyerApi() {
    }

    public static void init() {
        if(instance == null) {
            instance = new AndroidAppsFlyerApi();
        }
    }

    /**
     * args holds alternating keys and values, so {"iap id","gem","currency","USD"} gives a
     * two-entry map; a null args passes a null map on to trackEvent.
     */
    public static void appsFlyerEmit(String name, String[] args, double revenue) {
        Map<String, String> map = null;
        if(args != null) {
            map = new HashMap<>();
            for(int i = 0; i < args.length; i+=2) {
                map.put(args[i], args[i + 1]);
            }
        }
        appsFlyerSDK.trackEvent(name, map, revenue);
    }

    public static void appsFlyerInit(String devKey, String appId) {
        appsFlyerSDK = new AppsFlyerSDK(
                devKey,
                trackIMEI,
                trackAndroidID);
    }

    public static void startTracking() {
        if (appsFlyerSDK != null) {
            appsFlyerSDK.startTracking();
        }
    }

    public static void setLogLevel(int logLevel) {
        if (appsFlyerSDK != null) {
            appsFlyerSDK.setLogLevel(logLevel);
        }
    }

    public static void stopTracking(boolean stop) {
        if (appsFlyerSDK != null) {
            appsFlyerSDK.stopTracking(stop);
        }
    }

    public static void appsFlyerSetCustomerId(String customerId){
        appsFlyerSDK.setCustomerId(customerId);
    }

    public static String getAppsFlyerUID(){
        return appsFlyerSDK.getAppsFlyerUID();
    }

    public static void setCollectIMEI(boolean collectIMEI) {
        if (appsFlyerSDK != null) {
            appsFlyerSDK.setCollectIMEI(collectIMEI);
        }
        // Stored even when no SDK exists yet, so the choice is applied when appsFlyerInit later
        // builds one.
        trackIMEI = collectIMEI;
    }

    public static void setCollectAndroidID(boolean collectAndroidID) {
        if (appsFlyerSDK != null) {
            appsFlyerSDK.setCollectAndroidID(collectAndroidID);
        }
        trackAndroidID = collectAndroidID;
    }
}
