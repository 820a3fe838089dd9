package com.ellelin.mobile.api.appsflyer;

import java.util.Map;

/**
 * Install attribution (conversion data) from AppsFlyer.
 */
public interface ConversionDataListener {
    void onConversionDataSuccess(Map<String, String> conversionData);

    void onConversionDataFail(AppsFlyerError error, String message);
}
