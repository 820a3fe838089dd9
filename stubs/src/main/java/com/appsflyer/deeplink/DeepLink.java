// Stand-in for the AppsFlyer SDK v6 (see com.appsflyer.AppsFlyerLib): a found deep link, read from
// the OneLink's parameters (pid is the media source, c the campaign, af_c_id the campaign id).
package com.appsflyer.deeplink;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public final class DeepLink {
    private final Map<String, String> clickEvent;
    private final boolean deferred;

    public DeepLink(Map<String, String> clickEvent, boolean deferred) {
        this.clickEvent = Collections.unmodifiableMap(new HashMap<>(clickEvent));
        this.deferred = deferred;
    }

    /**
     * This stub returns a read-only Map here, while the SDK's getClickEvent gives a JSONObject.
     */
    public Map<String, String> getClickEvent() {
        return clickEvent;
    }

    public String getStringValue(String key) {
        return clickEvent.get(key);
    }

    public String getDeepLinkValue() {
        return clickEvent.get("deep_link_value");
    }

    public String getMatchType() {
        return clickEvent.containsKey("match_type") ? clickEvent.get("match_type") : "probabilistic";
    }

    public String getMediaSource() {
        return clickEvent.get("pid");
    }

    public String getCampaign() {
        return clickEvent.get("c");
    }

    public String getCampaignId() {
        return clickEvent.get("af_c_id");
    }

    public String getAfSub1() {
        return clickEvent.get("af_sub1");
    }

    public String getAfSub2() {
        return clickEvent.get("af_sub2");
    }

    public String getAfSub3() {
        return clickEvent.get("af_sub3");
    }

    public String getAfSub4() {
        return clickEvent.get("af_sub4");
    }

    public String getAfSub5() {
        return clickEvent.get("af_sub5");
    }

    public Boolean isDeferred() {
        return deferred;
    }
}
