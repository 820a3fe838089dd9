// Stand-in for the Localytics SDK (not served; an analytics service): sessions opened and closed by
// LocalyticsActivityLifecycleCallbacks, tagged events and screens, dimensions and the customer id,
// all kept in memory and told to the AnalyticsListener.
package com.localytics.android;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class Localytics {
    /** One tagged event: name, attributes and customer value increase. */
    public static final class Event {
        public final String name;
        public final Map<String, String> attributes;
        public final long customerValueIncrease;

        Event(String name, Map<String, String> attributes, long customerValueIncrease) {
            this.name = name;
            this.attributes = attributes == null ? null : Collections.unmodifiableMap(new HashMap<>(attributes));
            this.customerValueIncrease = customerValueIncrease;
        }
    }

    private static volatile AnalyticsListener listener;
    private static final List<Event> events = Collections.synchronizedList(new ArrayList<Event>());
    private static final List<String> screens = Collections.synchronizedList(new ArrayList<String>());
    private static final Map<Integer, String> dimensions = Collections.synchronizedMap(new HashMap<Integer, String>());
    private static volatile String customerId;
    private static volatile boolean sessionOpen;

    private Localytics() {
    }

    public static void setAnalyticsListener(AnalyticsListener analyticsListener) {
        listener = analyticsListener;
    }

    public static void tagEvent(String eventName, Map<String, String> attributes) {
        tagEvent(eventName, attributes, 0);
    }

    public static void tagEvent(String eventName, Map<String, String> attributes, long customerValueIncrease) {
        // Events stay in process memory and are never uploaded, unlike the SDK, which sends them
        // to Localytics.
        events.add(new Event(eventName, attributes, customerValueIncrease));
        AnalyticsListener current = listener;
        if (current != null) {
            current.localyticsDidTagEvent(eventName, attributes, customerValueIncrease);
        }
    }

    public static void tagScreen(String screen) {
        screens.add(screen);
    }

    public static void setCustomDimension(int dimension, String value) {
        dimensions.put(dimension, value);
    }

    public static String getCustomDimension(int dimension) {
        return dimensions.get(dimension);
    }

    public static void setCustomerId(String id) {
        customerId = id;
    }

    public static String getCustomerId() {
        return customerId;
    }

    public static List<Event> getTaggedEvents() {
        return events;
    }

    public static List<String> getTaggedScreens() {
        return screens;
    }

    static void openSession(boolean isFirst) {
        if (sessionOpen) {
            return;
        }
        AnalyticsListener current = listener;
        if (current != null) {
            // isUpgrade and isResume are always false, unlike the SDK, which sets them after an
            // app update or when a recent session resumes.
            current.localyticsSessionWillOpen(isFirst, false, false);
        }
        sessionOpen = true;
        if (current != null) {
            current.localyticsSessionDidOpen(isFirst, false, false);
        }
    }

    static void closeSession() {
        if (!sessionOpen) {
            return;
        }
        AnalyticsListener current = listener;
        if (current != null) {
            // The session ends at once on pause, while the SDK waits for a session timeout before
            // closing.
            current.localyticsSessionWillClose();
        }
        sessionOpen = false;
    }

    /** Test use: back to a fresh process. */
    public static void reset() {
        listener = null;
        events.clear();
        screens.clear();
        dimensions.clear();
        customerId = null;
        sessionOpen = false;
    }
}
