// Stand-in for the Helpshift support SDK (com.helpshift:android-helpshift), which no registry
// serves. Keeps the support desk on the device: installs, remembers the user, language, breadcrumbs
// and the open screen, counts unread messages from pushes, and reports through the events listener.
package com.helpshift;

import android.app.Activity;
import android.app.Application;
import android.os.Build;

import com.helpshift.core.HSContext;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class Helpshift {
    private static Map<String, Object> installConfig;
    private static HelpshiftEventsListener listener;
    private static String language;
    private static Map<String, String> user;
    private static final List<String> breadCrumbs = new ArrayList<>();
    private static int unreadCount;
    private static String lastScreen;

    private Helpshift() {
    }

    public static synchronized void install(Application application, String platformId, String domain,
                                            Map<String, Object> config) throws UnsupportedOSVersionException {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            throw new UnsupportedOSVersionException();
        }
        if (application == null || platformId == null || domain == null) {
            throw new IllegalArgumentException("Helpshift install needs an application, a platform id and a domain");
        }
        Helpshift.installConfig = config == null ? new HashMap<>() : new HashMap<>(config);
        HSContext.setInstalled(true);
    }

    public static synchronized void setHelpshiftEventsListener(HelpshiftEventsListener eventsListener) {
        listener = eventsListener;
    }

    public static synchronized void registerPushToken(String token) {
        requireInstall();
        if (installConfig != null) {
            // The token is only stored; nothing registers it with Helpshift's servers as the SDK
            // does.
            installConfig.put("pushToken", token);
        }
    }

    /** A push from the support desk is one unread message; the new count is reported. */
    public static void handlePush(Map<String, String> data) {
        requireInstall();
        int count;
        synchronized (Helpshift.class) {
            if (data == null || !"helpshift".equals(data.get("origin"))) {
                return;
            }
            // Shows no notification, unlike the SDK; each Helpshift push only raises the local
            // count by one.
            count = ++unreadCount;
        }
        sendUnreadCount(count, false);
    }

    public static synchronized void setLanguage(String languageCode) {
        language = languageCode;
    }

    public static synchronized void login(Map<String, String> userData) {
        requireInstall();
        // Kept without authentication, so onUserAuthenticationFailure is never called, unlike the
        // SDK, which reports a missing or invalid auth token through it.
        user = new HashMap<>(userData);
    }

    public static void requestUnreadMessageCount(boolean shouldFetchFromServer) {
        requireInstall();
        int count;
        synchronized (Helpshift.class) {
            count = unreadCount;
        }
        // No server is asked: the in-memory count is sent once, flagged fromCache only when no
        // fetch was requested.
        sendUnreadCount(count, !shouldFetchFromServer);
    }

    public static void showConversation(Activity activity, Map<String, Object> config) {
        open(activity, "conversation", config);
        Map<String, Object> status = new HashMap<>();
        status.put("open", true);
        fire("conversationStatus", status);
    }

    public static void showFAQs(Activity activity, Map<String, Object> config) {
        open(activity, "faqs", config);
    }

    public static void showFAQSection(Activity activity, String sectionPublishId, Map<String, Object> config) {
        open(activity, "faqSection:" + sectionPublishId, config);
    }

    public static void showSingleFAQ(Activity activity, String publishId, Map<String, Object> config) {
        open(activity, "faq:" + publishId, config);
    }

    /** Opens the conversation an outbound (proactive) message link points at. */
    public static void handleProactiveLink(String link) {
        requireInstall();
        synchronized (Helpshift.class) {
            lastScreen = "proactive:" + link;
        }
        fire("helpshiftSessionStarted", new HashMap<>());
    }

    public static synchronized void leaveBreadCrumb(String breadCrumb) {
        breadCrumbs.add(breadCrumb);
    }

    public static synchronized void clearBreadCrumbs() {
        breadCrumbs.clear();
    }

    private static void open(Activity activity, String screen, Map<String, Object> config) {
        requireInstall();
        if (activity == null) {
            throw new IllegalArgumentException("Helpshift screens need an activity");
        }
        synchronized (Helpshift.class) {
            // No support screen is shown, unlike the SDK; the screen name is only recorded and the
            // unread count cleared.
            lastScreen = screen;
            unreadCount = 0;
        }
        fire("helpshiftSessionStarted", new HashMap<>());
    }

    private static void sendUnreadCount(int count, boolean fromCache) {
        Map<String, Object> data = new HashMap<>();
        data.put("count", count);
        data.put("fromCache", fromCache);
        fire("receivedUnreadMessageCount", data);
    }

    private static void fire(String event, Map<String, Object> data) {
        HelpshiftEventsListener current;
        synchronized (Helpshift.class) {
            current = listener;
        }
        if (current != null) {
            current.onEventOccurred(event, data);
        }
    }

    private static void requireInstall() {
        if (!HSContext.verifyInstall()) {
            throw new IllegalStateException("Helpshift is not installed");
        }
    }

    /** The screen last opened and the user logged in, as a user would see them. */
    public static synchronized String getLastScreen() {
        return lastScreen;
    }

    public static synchronized Map<String, String> getUser() {
        return user;
    }
}
