// Stand-in for the Usercentrics consent SDK (com.usercentrics.sdk), which no registry serves.
package com.usercentrics.sdk;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

import unnamed.SetupError;

public final class UsercentricsSDK {
    private static final String PREFERENCES = "usercentrics";

    private final SharedPreferences preferences;
    private final String settingsId;
    /** The setting's services as services.csv lists them: template id, name, essential, TCF vendor. */
    private final List<String[]> services = new ArrayList<>();

    UsercentricsSDK(Context context, String settingsId) {
        this.preferences = context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
        this.settingsId = settingsId;
        try (BufferedReader reader = new BufferedReader(new InputStreamReader(
                UsercentricsSDK.class.getResourceAsStream("services.csv"), StandardCharsets.UTF_8))) {
            for (String line = reader.readLine(); line != null; line = reader.readLine()) {
                if (!line.isEmpty() && !line.startsWith("#")) {
                    services.add(line.split(","));
                }
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    UsercentricsReadyStatus readyStatus() {
        return new UsercentricsReadyStatus(preferences.getString(interactionKey(), null) == null, getConsents(),
                new GeolocationRuleset(settingsId, true));
    }

    /** "Save" keeps the choices as they are, so it replaces no earlier decision. */
    void saveInteraction(UsercentricsUserInteraction interaction) {
        if (interaction == UsercentricsUserInteraction.GRANULAR && preferences.getString(interactionKey(), null) != null) {
            return;
        }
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

    /** One entry per service of the setting. */
    public List<UsercentricsServiceConsent> getConsents() {
        return consents(false);
    }

    /** The TCF vendors' consents; no TC string is encoded here, so it is empty. */
    public void getTCFData(Function1<? super TCFData, Unit> callback) {
        callback.invoke(new TCFData("", consents(true)));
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

    /** Accept all gives every service consent; Deny all, or no decision yet, only the essential ones. */
    private List<UsercentricsServiceConsent> consents(boolean tcfVendorsOnly) {
        boolean acceptedAll = UsercentricsUserInteraction.ACCEPT_ALL.name().equals(preferences.getString(interactionKey(), null));
        List<UsercentricsServiceConsent> consents = new ArrayList<>();
        for (String[] service : services) {
            if (!tcfVendorsOnly || Boolean.parseBoolean(service[3])) {
                consents.add(new UsercentricsServiceConsent(service[0], acceptedAll || Boolean.parseBoolean(service[2])));
            }
        }
        return consents;
    }

    private String interactionKey() {
        return "interaction:" + settingsId;
    }
}
