/*
 * Offers a static entry point to the support SDK. init stores the activity, installs the SDK using
 * icon ids read from manifest meta-data, and registers the shared delegate list as the event
 * listener. User properties, tags, the search flag and the contact-us policy accumulate in static
 * fields. They are copied into a fresh API config each time showFAQ or showSupportActivity is
 * called. Because those calls and config() read the stored activity, init must run before them.
 */
package com.ellelin.mobile.android.helpshift;

import android.app.Activity;
import android.app.Application;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;

import com.helpshift.a_2;
import com.helpshift.e_2;
import com.helpshift.support.b_2;
import com.helpshift.support.m_2;
import com.helpshift.support.p;
import com.ellelin.mobile.AndroidLog;
import com.ellelin.mobile.android.Log;
import com.ellelin.mobile.sucre.Strings;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class HelpShiftSDK {
    private static final Log log = AndroidLog.forClass(HelpShiftSDK.class);
    /**
     * Values are Boolean, String or Integer depending on which add method stored them; a repeated
     * key replaces the earlier value.
     */
    private static final Map<String, Object> metadata = new HashMap<>();
    private static final List<String> userTags = new ArrayList<>();
    /**
     * Manifest meta-data keys from which config() reads the notification icon resource ids.
     */
    private static final String smallIconKey = "com.ellelin.mobile.android.ICON_RESOURCE_ID_SMALL";
    private static final String largeIconKey = "com.ellelin.mobile.android.ICON_RESOURCE_ID_LARGE";

    private static Activity activity;
    /**
     * Same instance that init registers as the SDK listener, so adding to it here makes a delegate
     * receive events.
     */
    private static HelpShiftDelegateList delegates = new HelpShiftDelegateList();
    public static boolean showSearchOnNewConversation = false;
    /**
     * While null, getApiConfig passes no policy, and the SDK keeps its own default.
     */
    private static ContactUsPolicy contactUsPolicy = null;

    public static void addUserBooleanProperty(String key, boolean value) {
        metadata.put(key, value);
    }

    /**
     * The date is stored as the given string, without parsing.
     */
    public static void addUserDateProperty(String key, String value) {
        metadata.put(key, value);
    }

    public static void addUserIntProperty(String key, int value) {
        metadata.put(key, value);
    }

    public static void addUserStringProperty(String key, String value) {
        metadata.put(key, value);
    }

    public static void clearProperties() {
        metadata.clear();
    }

    /**
     * Bundle.getInt yields 0 for a missing key, so an absent icon entry passes 0 to the builder;
     * if the package lookup fails, the builder is used with no icons set.
     */
    private static e_2 config() {
        e_2 config;
        try {
            PackageManager packageManager = activity.getPackageManager();
            ApplicationInfo applicationInfo = packageManager.getApplicationInfo(
                    activity.getPackageName(), PackageManager.GET_META_DATA);
            Bundle meta = applicationInfo.metaData;
            config = new e_2.a_2()
                    .b(meta.getInt(largeIconKey))
                    .a(meta.getInt(smallIconKey))
                    .a();
        } catch (PackageManager.NameNotFoundException e) {
            config = new e_2.a_2().a();
        }


        return config;
    }

    /**
     * The delegate goes into both the static registry and the listener list, and its id is
     * returned as the caller's handle.
     */
    public static int createDelegate() {
        HelpShiftDelegate delegate = HelpShiftDelegate.create();
        delegates.add(delegate);
        return delegate.id();
    }

    /**
     * The listener list changes only when the registry found the id, so an unknown id does
     * nothing.
     */
    public static void deleteDelegate(int id) {
        HelpShiftDelegate delegate = HelpShiftDelegate.delete(id);
        if (delegate != null) {
            delegates.remove(delegate);
        }
    }

    /**
     * The config is built from the state at call time; later property or tag changes affect only
     * later show calls.
     */
    private static b_2 getApiConfig() {
        logUserMeta();
        log.info("showSearchOnNewConversation:{}", new Object[]{showSearchOnNewConversation ? "ON" : "OFF"});
        m_2 userMeta = new m_2(metadata, userTags.toArray(new String[0]));
        b_2.a_2 configBuilder = new b_2.a_2()
                .a(userMeta)
                .a(showSearchOnNewConversation);
        if (contactUsPolicy != null) {
            configBuilder.a(Integer.valueOf(contactUsPolicy.value));
        }
        b_2 config = configBuilder.a();
        return config;
    }

    public static int getNotificationCount() {
        return p.c();
    }

    public static boolean hasActiveConversation() {
        return p.d();
    }

    /**
     * The activity is assigned first because config() reads it during install; the listener is
     * registered only if install does not throw, and invalid credentials are only logged.
     */
    public static void init(Application application, Activity activity, String storageDomain, String apiKey, String appId) {
        HelpShiftSDK.activity = activity;
        com.helpshift.b_2.a(a_2.a());

        try {
            com.helpshift.b_2.a(application, storageDomain, apiKey, appId, config());
            p.a(delegates);
        } catch (com.helpshift.o.a_2 e) {
            log.error("Install", "Invalid credentials: {}", e.getMessage());
        }
    }

    /**
     * Produces text such as "level=5, vip=true" by adding the separator only before the second and
     * later entries.
     */
    private static void logUserMeta() {
        StringBuilder sb = new StringBuilder();
        for (Map.Entry<String, Object> entry : metadata.entrySet()) {
            if (sb.length() > 0) {
                sb.append(", ");
            }
            sb.append(entry.getKey())
                    .append("=")
                    .append(entry.getValue());
        }
        log.info("meta", "User meta: {}, tags: [{}]", sb.toString(), Strings.join(", ", userTags));
    }

    public static void setEnableContactUs(int policyIndex) {
        // Only indexes 1 to 3 are accepted, so 2 selects afterMarkingAnswerUnhelpful, while 0 or 4
        // leave the previous policy unchanged.
        if (policyIndex > 0 && policyIndex < ContactUsPolicy.values().length) {
            contactUsPolicy = ContactUsPolicy.values()[policyIndex];
        }
    }

    public static void setShowSearchOnNewConversation(boolean showSearchOnNewConversation) {
        HelpShiftSDK.showSearchOnNewConversation = showSearchOnNewConversation;
    }

    /**
     * The tags replace the previous set rather than adding to it.
     */
    public static void setTags(String[] tags) {
        userTags.clear();
        userTags.addAll(Arrays.asList(tags));
    }

    public static void setUserIdentifier(String identifier, String name, String email) {
        com.helpshift.b_2.a(identifier, name, email);
    }

    /**
     * The config is built on the calling thread, and the screen is then opened on the UI thread
     * through the stored activity.
     */
    public static void showFAQ() {
        final b_2 config = getApiConfig();
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                p.b(activity, config);
            }
        });
    }

    /**
     * Same order as showFAQ, but it opens the support screen through p.a.
     */
    public static void showSupportActivity() {
        final b_2 config = getApiConfig();
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                p.a(activity, config);
            }
        });
    }
}
