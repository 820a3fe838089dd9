// Stand-in for the Usercentrics consent SDK (com.usercentrics.sdk), which no registry serves.
package com.usercentrics.sdk;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

import unnamed.SetupError;

public final class UsercentricsSDK {
    private static final String PREFERENCES = "usercentrics";

    private final SharedPreferences preferences;
    private final String settingsId;

    UsercentricsSDK(Context context, String settingsId) {
        this.preferences = context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
        this.settingsId = settingsId;
    }

    UsercentricsReadyStatus readyStatus() {
        return new UsercentricsReadyStatus(preferences.getString(interactionKey(), null) == null, getConsents(),
                new GeolocationRuleset(settingsId, true));
    }

    void saveInteraction(UsercentricsUserInteraction interaction) {
        preferences.edit().putString(interactionKey(), interaction.name()).apply();
    }

    /** The id this device's consents are stored under, made on first use. */
    public String getControllerId() {
        String id = preferences.getString("controllerId", null);
        if (id == null) {
            id = java.util.UUID.randomUUID().toString();
            preferences.edit().putString("controllerId", id).apply();
        }
        return id;
    }

    public String getSettingsId() {
        return settingsId;
    }

    /** One entry per service of the setting; the settings loaded here have none. */
    public List<UsercentricsServiceConsent> getConsents() {
        return new ArrayList<>();
    }

    public void getTCFData(Function1<? super TCFData, Unit> callback) {
        callback.invoke(new TCFData("", new ArrayList<UsercentricsServiceConsent>()));
    }

    public void saveOptOutForCCPA(boolean isOptedOut) {
        preferences.edit().putBoolean("ccpaOptOut:" + settingsId, isOptedOut).apply();
    }

    /** Forgets the user's decision, so consent has to be collected again. Answers on the main thread. */
    public void clearUserSession(final Function1<? super UsercentricsReadyStatus, Unit> onSuccess,
                                 Function1<? super SetupError, Unit> onError) {
        preferences.edit().remove(interactionKey()).remove("ccpaOptOut:" + settingsId).apply();
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                onSuccess.invoke(readyStatus());
            }
        });
    }

    private String interactionKey() {
        return "interaction:" + settingsId;
    }
}
