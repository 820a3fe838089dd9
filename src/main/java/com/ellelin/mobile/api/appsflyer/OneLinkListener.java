package com.ellelin.mobile.api.appsflyer;

import java.util.Map;

/**
 * Deep links (OneLink) from AppsFlyer: found, not found, or failed.
 */
public interface OneLinkListener {
    void onFetchOneLink(Map<String, String> clickEvent, String deeplinkValue, String matchType, String mediaSource, String campaign, String campaignId, String afSub1, String afSub2, String afSub3, String afSub4, String afSub5, boolean isDeferred);

    void onOneLinkError();

    void onOneLinkNotFound();
}
