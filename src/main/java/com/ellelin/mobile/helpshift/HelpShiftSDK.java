/*
 * Bridges the app's support API to the Helpshift library on Android: it installs the SDK, forwards
 * login, breadcrumbs and push data, and opens conversation and FAQ screens. User metadata, tags,
 * issue fields, the privacy flag and the FAQ filter are held in fields. They reach Helpshift only
 * when getApiConfig assembles them for a show call, so these setters must run before the screen is
 * opened. Library events come back through one listener that updates the cached conversation
 * state, answers a pending unread-count request and forwards to a single delegate. Only the
 * instance setup registers that listener; the static push paths install without it.
 */
package com.ellelin.mobile.helpshift;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;

import androidx.annotation.NonNull;

import com.helpshift.Helpshift;
import com.helpshift.HelpshiftAuthenticationFailureReason;
import com.helpshift.HelpshiftEventsListener;
import com.helpshift.UnsupportedOSVersionException;
import com.helpshift.core.HSContext;
import com.ellelin.mobile.AndroidLog;
import com.ellelin.mobile.android.BaseActivity;
import com.ellelin.mobile.android.Log;
import com.ellelin.mobile.api.helpshift.FaqFilteringOperator;
import com.ellelin.mobile.helpshift.config.ContactUsPolicy;
import com.ellelin.mobile.sucre.Strings;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class HelpShiftSDK implements HelpShiftProtocol {

    private static final Log LOG = AndroidLog.forClass(HelpShiftSDK.class);
    /**
     * Manifest meta-data keys holding the notification icon resource IDs read by config.
     */
    private static final String SMALL_ICON_KEY = "com.ellelin.mobile.android.ICON_RESOURCE_ID_SMALL";
    private static final String LARGE_ICON_KEY = "com.ellelin.mobile.android.ICON_RESOURCE_ID_LARGE";
    /**
     * Keys inside each per-field map stored in customIssueFields.
     */
    private static final String KEY_TYPE = "type";
    private static final String KEY_VALUE = "value";

    private final Activity activity;

    /**
     * Accumulated until cleared, then passed by reference into every API config built by
     * getApiConfig.
     */
    private final Map<String, Object> metadata = new HashMap<>();
    private final Map<String, Object> customIssueFields = new HashMap<>();
    private final List<String> userTags = new ArrayList<>();

    /**
     * One-shot handler waiting for the next unread-count event; null when no request is pending.
     */
    private HelpShiftNotificationHandler notificationHandler = null;
    /**
     * Cached from the last conversationStatus event; false until one arrives.
     */
    private boolean isConversationOpen = false;
    /**
     * Only one delegate is held, and addDelegate replaces any earlier one.
     */
    private HelpShiftDelegate externalDelegate = null;
    private boolean fullPrivacy = false;
    /**
     * Null means no FAQ tag filter is sent.
     */
    private Map<String, Object> faqFilter = null;

    public HelpShiftSDK(BaseActivity activity) {
        this.activity = activity;
    }

    /**
     * Installs with fixed credentials and no events listener, so events from an install made here
     * never reach a delegate.
     */
    static void setup(Context context) {
        setup(context, "YOUR_HELPSHIFT_API_KEY", "support.helpshift.example", null);
    }

    /**
     * Static so push can be handled before any instance exists; install is ensured first so the
     * library call does not run against an uninstalled SDK.
     */
    public static void registerPushToken(Context context, String token) {
        setupHelpshiftIfNeeded(context);

        Helpshift.registerPushToken(token);
    }

    public static void handlePush(Context context, Map<String, String> data) {
        setupHelpshiftIfNeeded(context);

        Helpshift.handlePush(data);
    }

    private static void setupHelpshiftIfNeeded(Context context) {
        // An existing install, such as one from the instance setup, is not repeated.
        if (!HSContext.verifyInstall())
            setup(context);
    }

    private static void setup(Context context, String platformId, String domain, HelpshiftEventsListener listener) {
        // An UnsupportedOSVersionException from install is swallowed, leaving the SDK uninstalled
        // and no listener attached.
        try {
            // The cast requires the application context to be an Application instance.
            Helpshift.install(
                    (Application) context.getApplicationContext(),
                    platformId,
                    domain, config(context));

            // The listener is attached only after install returns normally.
            if (listener != null) {
                Helpshift.setHelpshiftEventsListener(listener);
            }
        } catch (UnsupportedOSVersionException ignored) {
        }
    }

    /**
     * Builds install options with the two notification icon IDs from manifest meta-data, where
     * Bundle.getInt yields 0 for a missing key. If the package lookup fails, the error is logged
     * and an empty map is returned.
     */
    private static Map<String, Object> config(Context context) {
        Map<String, Object> config = new HashMap<>();

        try {
            ApplicationInfo appInfo = context.getPackageManager().getApplicationInfo(
                    context.getPackageName(), PackageManager.GET_META_DATA);
            Bundle meta = appInfo.metaData;
            config.put("notificationLargeIcon", meta.getInt(LARGE_ICON_KEY));
            config.put("notificationIcon", meta.getInt(SMALL_ICON_KEY));
        } catch (PackageManager.NameNotFoundException e) {
            LOG.error("An error occurred while building a configuration: {}", e.getMessage());
        }

        return config;
    }

    @Override
    public void setLanguage(String languageCode) {
        // Plain "pt" becomes "pt_BR", while codes such as "fr" or "pt_PT" pass through unchanged.
        if ("pt".equals(languageCode))
            Helpshift.setLanguage("pt_BR");
        else
            Helpshift.setLanguage(languageCode);
    }

    @Override
    public void setEnableContactUs(ContactUsPolicy enableContactUs) {
        // intentionally a no-op
    }

    @Override
    public void setup(String apiKey, String domainName, String appId) {
        // Uses the activity as install context and registers the events listener; appId does not
        // reach the install call.
        setup(activity, apiKey, domainName, helpshiftEventsListener);
    }

    @Override
    public void setUserIdentifier(String identifier,
                                  String name,
                                  String email) {
        // Only non-null arguments become entries, so a call with just an identifier logs in with a
        // one-entry map.
        final Map<String, String> user = new HashMap<>();
        if (identifier != null) {
            user.put("userId", identifier);
        }
        if (email != null) {
            user.put("userEmail", email);
        }
        if (name != null) {
            user.put("userName", name);
        }
        Helpshift.login(user);
    }

    @Override
    public void requestUnreadMessagesCount(HelpShiftNotificationHandler stringND) {
        // Any earlier pending handler is replaced. The answer arrives through the
        // receivedUnreadMessageCount event, which only reaches this object when the listener from
        // the instance setup is registered.
        notificationHandler = stringND;
        Helpshift.requestUnreadMessageCount(true);
    }

    @Override
    public void showSupportConversation() {
        // The screen is opened on the UI thread. getApiConfig runs inside the Runnable, so it
        // captures the fields as they are when the Runnable runs, which is later if this is called
        // off the UI thread.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Helpshift.showConversation(activity, getApiConfig());
            }
        });
    }

    @Override
    public void showFAQ() {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Helpshift.showFAQs(activity, getApiConfig());
            }
        });
    }

    @Override
    public void showFAQ(final String sectionId) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Helpshift.showFAQSection(activity, sectionId, getApiConfig());
            }
        });
    }

    @Override
    public void showSingleFAQ(final String publishId) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Helpshift.showSingleFAQ(activity, publishId, getApiConfig());
            }
        });
    }

    @Override
    public void addUserDateProperty(String name, String value) {
        // The date is stored as the given string. All four add methods share one map, so a key
        // reused with another type overwrites the earlier value.
        metadata.put(name, value);
    }

    @Override
    public void addUserIntProperty(String name, int value) {
        metadata.put(name, value);
    }

    @Override
    public void addUserStringProperty(String name, String value) {
        metadata.put(name, value);
    }

    @Override
    public void addUserBooleanProperty(String name, boolean value) {
        metadata.put(name, value);
    }

    @Override
    public void clearProperties() {
        metadata.clear();
    }

    @Override
    public void checkIfConversationActive(HelpShiftConversationHandler eventHandler) {
        // Answers synchronously from the cached flag instead of querying Helpshift.
        final boolean isActive = isConversationOpen;
        eventHandler.handleConversationUpdate(isActive);
    }

    @Override
    public void setTags(String[] tags) {
        userTags.clear();
        // Replaces the previous tags; tags must not be null, since Arrays.asList would throw.
        userTags.addAll(Arrays.asList(tags));
    }

    @Override
    public void addDelegate(HelpShiftDelegate delegate) {
        externalDelegate = delegate;
    }

    @Override
    public void removeDelegate(HelpShiftDelegate delegate) {
        // Removes the held delegate only when the argument equals it; delegate must not be null.
        if (delegate.equals(externalDelegate))
            externalDelegate = null;
    }

    @Override
    public void addStringIssueField(String issueKey, String issueValue, String issueName) {
        // Stores the second argument under "type" and the third under "value", keyed by issueKey;
        // a repeated issueKey replaces the earlier field.
        Map<String, Object> customField = new HashMap<>();
        customField.put(KEY_TYPE, issueValue);
        customField.put(KEY_VALUE, issueName);

        customIssueFields.put(issueKey, customField);
    }

    @Override
    public void addIntIssueField(String issueKey, String issueValue, long issueName) {
        Map<String, Object> customField = new HashMap<>();
        customField.put(KEY_TYPE, issueValue);
        // Same layout as the string field, with the long stored boxed as the value.
        customField.put(KEY_VALUE, issueName);

        customIssueFields.put(issueKey, customField);
    }

    @Override
    public void clearIssueFields() {
        customIssueFields.clear();
    }

    @Override
    public void showOutboundSupport(final String attribution) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Helpshift.handleProactiveLink(attribution);
            }
        });
    }

    @Override
    public void setFullPrivacy(boolean fullPrivacy) {
        // Only stored here; it takes effect on the next show call through getApiConfig.
        this.fullPrivacy = fullPrivacy;
    }

    @Override
    public void leaveBreadCrumb(String breadCrumb) {
        Helpshift.leaveBreadCrumb(breadCrumb);
    }

    @Override
    public void clearBreadCrumbs() {
        Helpshift.clearBreadCrumbs();
    }

    @Override
    public void setFaqFilter(FaqFilteringOperator operator, String[] tags) {
        // Null clears the filter. The operator goes to Helpshift as "and", "or" or "not".
        if (operator == null || tags == null) {
            faqFilter = null;
            return;
        }
        faqFilter = new HashMap<>();
        // Locale.ROOT keeps the lowercase form the same whatever the device locale is.
        faqFilter.put("operator", operator.name().toLowerCase(java.util.Locale.ROOT));
        // Cloned so later changes to the caller's array do not alter the stored filter.
        faqFilter.put("tags", tags.clone());
    }

    @Override
    public boolean isSupported() {
        return true;
    }

    /**
     * Builds a fresh map for each show call after logging the current state. Tags are copied into
     * a new array, while the metadata and issue-field maps are passed as the live instances.
     */
    private Map<String, Object> getApiConfig() {
        logUserMeta();
        logCustomIssueFields();

        Map<String, Object> apiConfig = new HashMap<>();
        apiConfig.put("customMetadata", metadata);
        apiConfig.put("tags", userTags.toArray(new String[0]));
        apiConfig.put("customIssueFields", customIssueFields);
        apiConfig.put("fullPrivacy", fullPrivacy);
        // The key is omitted entirely when no filter is set.
        if (faqFilter != null) {
            apiConfig.put("withTagsMatching", faqFilter);
        }

        return apiConfig;
    }

    /**
     * Logs metadata as key=value pairs joined by ", ". For example, {level=3, vip=true} logs as
     * "level=3, vip=true", in HashMap iteration order.
     */
    private void logUserMeta() {
        StringBuilder builder = new StringBuilder();
        for (Map.Entry<String, Object> entry : metadata.entrySet()) {
            if (builder.length() > 0) {
                builder.append(", ");
            }
            builder.append(entry.getKey());
            builder.append("=");
            builder.append(entry.getValue());
        }
        LOG.info(
                "meta",
                "User meta: {}, tags: [{}]",
                builder.toString(),
                Strings.join(", ", userTags)
        );
    }

    private void logCustomIssueFields() {
        StringBuilder builder = new StringBuilder();
        Set<String> keys = customIssueFields.keySet();
        for (String key : keys) {
            // Adds the separator before every entry but the first.
            if (builder.length() > 0 && keys.size() > 1) {
                builder.append(", ");
            }
            // The unchecked cast holds because both add*IssueField methods store only Map values.
            // A key "k" with type "t" and value 5 logs as "k=[type=t, value=5]".
            Map<String, Object> map = (Map<String, Object>) customIssueFields.get(key);
            builder.append(key);
            builder.append("=[type=");
            builder.append(map.get(KEY_TYPE));
            builder.append(", value=");
            builder.append(map.get(KEY_VALUE));
            builder.append("]");
        }

        LOG.info("meta", "Custom issue fields: {}", builder.toString());
    }

    /**
     * Initialised with the instance, before any method can call setup, so the reference handed to
     * install is never null.
     */
    private final HelpshiftEventsListener helpshiftEventsListener = new HelpshiftEventsListener() {
        @Override
        public void onEventOccurred(@NonNull String event, Map<String, Object> data) {
            // Event names not matched below are ignored.
            switch (event) {
                case "helpshiftSessionStarted":
                    if (externalDelegate != null)
                        externalDelegate.sessionBegan();
                    break;

                case "helpshiftSessionEnded":
                    if (externalDelegate != null)
                        externalDelegate.sessionEnded();
                    break;

                case "conversationStart":
                    if (externalDelegate != null) {
                        final Object message = data.get("message");
                        // A missing or non-string message is passed on as an empty string.
                        externalDelegate.newConversationStarted(message instanceof String ? (String) message : "");
                    }
                    break;

                case "messageAdd":
                    final Object body = data.get("body");
                    final String type = (String) data.get("type");

                    String message;
                    // A text body wins; otherwise an attachment message is reported as
                    // "attachment" and anything else as "".
                    if (body instanceof String)
                        message = (String) body;
                    else if (type != null && type.equals("attachment"))
                        message = "attachment";
                    else
                        message = "";

                    if (externalDelegate != null)
                        externalDelegate.userRepliedToConversation(message);
                    break;

                case "csatSubmit":
                    final Object rating = data.get("rating");
                    final Object comment = data.get("additionalFeedback");

                    // A missing rating becomes 0; a present one is cast to int.
                    final int ratingValue = rating != null ? (int) rating : 0;
                    final String commentValue = (comment instanceof String) ? (String) comment : "";

                    if (externalDelegate != null)
                        externalDelegate.userCompletedCustomerSatisfactionSurvey(ratingValue,
                                commentValue);
                    break;

                case "conversationEnd":
                    if (externalDelegate != null)
                        externalDelegate.conversationEnded();
                    break;

                case "conversationStatus":
                    // Anything but Boolean.TRUE, including a missing key, counts as closed.
                    isConversationOpen = Boolean.TRUE.equals(data.get("open"));
                    break;

                case "receivedUnreadMessageCount":
                    if (notificationHandler != null) {
                        final Object count = data.get("count");
                        if (count != null) {
                            notificationHandler.handleNotificationCountUpdate((int) count);
                        } else {
                            notificationHandler.handleNotificationError();
                        }
                    }
                    // Cleared after every unread-count event, so each request is answered at most
                    // once and later events without a new request are dropped.
                    notificationHandler = null;
                    break;

            }
        }

        @Override
        public void onUserAuthenticationFailure(HelpshiftAuthenticationFailureReason reason) {
            // The failure is logged even when no delegate is set.
            LOG.error("Install", "Invalid credentials: {}", reason.toString());
            if (externalDelegate == null) return;

            switch (reason) {

                case REASON_AUTH_TOKEN_NOT_PROVIDED:
                    externalDelegate.didReceiveError(HelpshiftError.AUTH_FAILED_TOKEN_NOT_PROVIDED,
                            "Authentication Failed For User With Reason: REASON_AUTH_TOKEN_NOT_PROVIDED");
                    break;
                case REASON_INVALID_AUTH_TOKEN:
                    externalDelegate.didReceiveError(HelpshiftError.AUTH_FAILED_INVALID_TOKEN,
                            "Authentication Failed For User With Reason: REASON_INVALID_AUTH_TOKEN");
                    break;

                // Any other reason maps to AUTH_FAILED_UNKNOWN.
                default:
                    externalDelegate.didReceiveError(HelpshiftError.AUTH_FAILED_UNKNOWN,
                            "Authentication Failed For User With Reason: UNKNOWN");
                    break;
            }
        }
    };

}
