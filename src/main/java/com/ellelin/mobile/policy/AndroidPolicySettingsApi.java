/*
 * Opens the privacy settings screen and relays its outcome to a single stored listener. show keeps
 * the listener in a static field, then on the UI thread starts PrivacySettingsActivity with the
 * two switch states and all display strings as Intent extras. The activity later calls
 * notifyClosed or notifyDataRemoveRequested when it finishes. Each notify method delivers to the
 * stored listener and then clears it, so only the first notification after a show reaches the
 * listener.
 */
package com.ellelin.mobile.policy;

import android.app.Activity;
import android.content.Intent;

import com.ellelin.mobile.android.AndroidModules;
import com.ellelin.mobile.sucre.Option;

public final class AndroidPolicySettingsApi {
    /**
     * Extra keys, package-private so that PrivacySettingsActivity reads back the same names that
     * show writes.
     */
    static final String PRIVACY_POLICY_LABEL = "privacy_policy_settings";
    static final String PRIVACY_POLICY_LINK = "privacy_policy_link";
    static final String DESCRIPTION = "description";
    static final String TITLE = "title";
    static final String FYBER_LABEL = "fyber_label";
    static final String FYBER_VALUE = "fyber_value";
    static final String APPSFLYER_LABEL = "appsflyer_label";
    static final String APPSFLYER_VALUE = "appsflyer_value";
    static final String REMOVE_DATA_LABEL = "remove_data_label";

    /**
     * Listener of the most recent show call. A second show before the screen closes replaces it,
     * and the earlier listener then gets no callback.
     */
    private static PolicySettingsListener listener = null;

    private AndroidPolicySettingsApi() {
    }

    public static void show(final PolicySettingsListener listener,
                            final boolean appsflyer,
                            final boolean fyber,
                            final String title,
                            final String description,
                            final String privacy_policy_label,
                            final String privacy_policy_link,
                            final String appsflyer_label,
                            final String fyber_label,
                            final String remove_data_label) {
        AndroidPolicySettingsApi.listener = listener;

        ((Activity) AndroidModules.ContextProvider.getContext()).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Intent intent = new Intent(AndroidModules.ContextProvider.getContext(), PrivacySettingsActivity.class);
                intent.putExtra(APPSFLYER_VALUE, appsflyer);
                intent.putExtra(FYBER_VALUE, fyber);
                intent.putExtra(TITLE, title);
                intent.putExtra(DESCRIPTION, description);
                intent.putExtra(PRIVACY_POLICY_LABEL, privacy_policy_label);
                intent.putExtra(PRIVACY_POLICY_LINK, privacy_policy_link);
                intent.putExtra(APPSFLYER_LABEL, appsflyer_label);
                intent.putExtra(FYBER_LABEL, fyber_label);
                intent.putExtra(REMOVE_DATA_LABEL, remove_data_label);

                AndroidModules.ContextProvider.getContext().startActivity(intent);
            }
        });
    }

    public static void notifyClosed(final boolean appsflyer,
                                    final boolean fyber) {
        if (Option.some(listener)) {
            listener.onClose(appsflyer, fyber);
            listener = null;
        }
    }

    public static void notifyDataRemoveRequested(final boolean appsflyer,
                                                 final boolean fyber) {
        if (Option.some(listener)) {
            // The remove-data path reports the final switch states through onClose before asking
            // for removal, so the listener receives the two calls in that order.
            listener.onClose(appsflyer, fyber);
            listener.onRemoveDataRequest();
            listener = null;
        }
    }
}
