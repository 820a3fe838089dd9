// Stand-in for Google Analytics for Android (see GoogleAnalytics): a tracker's own parameters are
// added to every hit it sends; sent hits stay in memory.
package com.google.android.gms.analytics;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class Tracker {
    private final Map<String, String> parameters = new HashMap<>();
    private final List<Map<String, String>> sentHits = Collections.synchronizedList(new ArrayList<Map<String, String>>());

    Tracker(String trackingId) {
        parameters.put("&tid", trackingId);
    }

    public void set(String key, String value) {
        if (value == null) {
            parameters.remove(key);
        } else {
            parameters.put(key, value);
        }
    }

    public String get(String key) {
        return parameters.get(key);
    }

    public void setScreenName(String screenName) {
        set("&cd", screenName);
    }

    public void send(Map<String, String> hit) {
        Map<String, String> sent = new HashMap<>(parameters);
        sent.putAll(hit);
        sentHits.add(Collections.unmodifiableMap(sent));
    }

    public List<Map<String, String>> getSentHits() {
        return sentHits;
    }
}
