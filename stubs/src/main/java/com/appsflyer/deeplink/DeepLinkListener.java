// Stand-in for the AppsFlyer SDK v6 (see com.appsflyer.AppsFlyerLib): deep link callback.
package com.appsflyer.deeplink;

public interface DeepLinkListener {
    void onDeepLinking(DeepLinkResult result);
}
