/*
 * Implements consent management over the Usercentrics SDK. Setup and reset ask Usercentrics for a
 * ready status, and each form shows a UsercentricsBanner. Their answers come back through the
 * static on... entry points, which store the status or form state and then run updateConsents.
 * updateConsents copies the consents and fetches TCF data asynchronously, and only after that is
 * the handler or callback told. The getters read readyStatus, consents and tcfData, so their
 * answers reflect the last setup, reset or form that has completed this chain.
 */
package com.ellelin.mobile.api.consentmanagement;

import android.app.Activity;

import com.usercentrics.sdk.GeolocationRuleset;
import com.usercentrics.sdk.TCFData;
import com.usercentrics.sdk.Usercentrics;
import com.usercentrics.sdk.UsercentricsBanner;
import com.usercentrics.sdk.UsercentricsOptions;
import com.usercentrics.sdk.UsercentricsReadyStatus;
import com.usercentrics.sdk.UsercentricsServiceConsent;
import com.usercentrics.sdk.UsercentricsUserInteraction;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

import unnamed.FormResponse;
import unnamed.SetupError;

/**
 * ConsentManagementProtocol over Usercentrics. Usercentrics answers on the main thread; the
 * results go to the handlers through ConsentStatusMapper, ConsentSetupResultMapper and, once the
 * consents are taken over, ConsentUpdateDispatcher.
 */
public class AndroidConsentManagementApi implements ConsentManagementProtocol {
    /**
     * Told when updateConsents has stored both the new consents and the TCF data.
     */
    public interface FinishUpdateConsentsListener {
        void onFinishUpdateConsents();
    }

    /**
     * Used to initialize Usercentrics, to build banners and to post form work to the UI thread.
     */
    private final Activity activity;
    /**
     * The id given to setup, returned by getAppliedSettingId when no geolocation rule set is
     * known.
     */
    private String settingsId;
    /**
     * Null until a setup or reset succeeds; the location getters treat null as having no rule set.
     */
    private UsercentricsReadyStatus readyStatus;
    /**
     * Starts true so consent is asked for before any status arrives. Setup copies it from the
     * status, and a form the user acted on clears it.
     */
    private boolean shouldCollectConsent = true;
    /**
     * Empty until updateConsents copies a list in, so lookups return null or false before then.
     */
    private List<UsercentricsServiceConsent> consents = new ArrayList<>();
    /**
     * Set only in updateConsents' TCF callback; the TCF getters need a setup, reset or form to
     * have finished first.
     */
    private TCFData tcfData;
    /**
     * The banner currently shown; cleared when its result arrives.
     */
    private UsercentricsBanner banner;

    public AndroidConsentManagementApi(Activity activity) {
        this.activity = activity;
    }

    @Override
    public void setup(ConfigType configType, String settingsId, int timeoutMillis, boolean updateAfterUserInputInit,
                      ConsentSetupHandler handler) {
        // Kept for getAppliedSettingId's fallback.
        this.settingsId = settingsId;
        UsercentricsOptions options = new UsercentricsOptions();
        // RULESET_ID lets Usercentrics choose the setting by location; any other value passes the
        // id as a settings id.
        if (configType == ConfigType.RULESET_ID) {
            options.setRuleSetId(settingsId);
        } else {
            options.setSettingsId(settingsId);
        }
        options.setTimeoutMillis(timeoutMillis);
        // Usercentrics must be initialized before isReady; it calls the first argument with a
        // ready status and the second on failure.
        Usercentrics.initialize(activity, options);
        Usercentrics.isReady(new ConsentStatusMapper(this, handler, 0), new ConsentSetupResultMapper(handler, 0));
    }

    /**
     * Forgets the player's decisions, so the next form collects consent again.
     */
    @Override
    public void resetConsentState(ConsentSetupHandler handler) {
        // Reset answers go through the same mappers as setup, built with this handler.
        try {
            Usercentrics.getInstance().clearUserSession(new ConsentStatusMapper(this, handler, 1),
                    new ConsentSetupResultMapper(handler, 1));
        } catch (IllegalStateException e) {
            // An IllegalStateException from Usercentrics reaches the handler as RESET_FAILED
            // instead of escaping.
            handler.onFailure(ConsentError.RESET_FAILED, e.getMessage());
        }
    }

    @Override
    public boolean shouldCollectConsent() {
        return shouldCollectConsent;
    }

    /**
     * A rule set tells whether the banner is required where the player is; a single setting
     * applies everywhere.
     */
    @Override
    public boolean consentRequiredAtLocation() {
        // No status or no rule set gives true, so callers assume consent is required; a rule set
        // answers for the player's location.
        GeolocationRuleset ruleset = readyStatus != null ? readyStatus.getGeolocationRuleset() : null;
        return ruleset == null || ruleset.getBannerRequiredAtLocation();
    }

    @Override
    public String getAppliedSettingId() {
        // The rule set's active setting wins; otherwise the id given to setup, which is null
        // before any setup.
        GeolocationRuleset ruleset = readyStatus != null ? readyStatus.getGeolocationRuleset() : null;
        return ruleset != null ? ruleset.getActiveSettingsId() : settingsId;
    }

    @Override
    public String getTcfConsentString() {
        // Needs tcfData from a finished setup, reset or form.
        return getTcfData().getTcString();
    }

    @Override
    public boolean getConsentForTemplateId(String templateId) {
        // An unknown template id gives false, the same as a refused one.
        UsercentricsServiceConsent consent = findConsent(templateId);
        return consent != null && consent.getStatus();
    }

    /**
     * The service's consent as JSON ({"templateId": ..., "status": ...}), or null for a service
     * the setting does not have.
     */
    @Override
    public String getChoicesFor(String templateId) {
        UsercentricsServiceConsent consent = findConsent(templateId);
        if (consent == null) {
            return null;
        }
        // A JSONException from put is reported as null, the same as an unknown service.
        try {
            return new JSONObject().put("templateId", consent.getTemplateId()).put("status", consent.getStatus()).toString();
        } catch (JSONException e) {
            return null;
        }
    }

    @Override
    public boolean isAllVendorsAccepted() {
        List<UsercentricsServiceConsent> vendors = getTcfData().getVendors();
        // An empty vendor list counts as not all accepted, so it returns false instead of the
        // vacuous true.
        if (vendors.isEmpty()) {
            return false;
        }
        // One refused vendor is enough to make the answer false.
        for (UsercentricsServiceConsent vendor : vendors) {
            if (!vendor.getStatus()) {
                return false;
            }
        }
        return true;
    }

    @Override
    public void saveOptOutForCCPA(boolean isOptedOut) {
        // Handed straight to Usercentrics; the local consents and tcfData are not refreshed here.
        Usercentrics.getInstance().saveOptOutForCCPA(isOptedOut);
    }

    @Override
    public void showConsentForm(boolean showOnFirstLayer, OnConsentFormDismissedCallback callback) {
        // Banner work has to run on the UI thread, so it is posted to the activity.
        activity.runOnUiThread(new ConsentFormRunnable(this, showOnFirstLayer, callback, 0));
    }

    @Override
    public void showSettingsForm(boolean showOnFirstLayer, OnConsentFormDismissedCallback callback) {
        // Posted to the UI thread like the consent form.
        activity.runOnUiThread(new ConsentFormRunnable(this, showOnFirstLayer, callback, 1));
    }

    @Override
    public void hidePresentedForm() {
        // Dismissed on the UI thread; a null banner means no form is up, and then nothing happens.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (banner != null) {
                    banner.dismiss();
                }
            }
        });
    }

    /**
     * Stores the status and its collect flag, then refreshes the consents. The handler hears of
     * success only through the dispatcher, once the TCF data has arrived. Unit is returned for the
     * Kotlin callback.
     */
    public static Object onSetupReady(AndroidConsentManagementApi api, ConsentSetupHandler handler, UsercentricsReadyStatus status) {
        api.readyStatus = status;
        api.shouldCollectConsent = status.getShouldCollectConsent();
        api.updateConsents(status.getConsents(), new ConsentUpdateDispatcher(api, handler, status, 1));
        return Unit.INSTANCE;
    }

    /**
     * A reset answers exactly like a setup, so the handler gets the same success report.
     */
    public static Object onResetReady(AndroidConsentManagementApi api, ConsentSetupHandler handler, UsercentricsReadyStatus status) {
        return onSetupReady(api, handler, status);
    }

    /**
     * Any setup error becomes SETUP_FAILED with the SDK's message.
     */
    public static Object onSetupError(ConsentSetupHandler handler, SetupError error) {
        handler.onFailure(ConsentError.SETUP_FAILED, error.getMessage());
        return Unit.INSTANCE;
    }

    /**
     * Any reset error becomes RESET_FAILED with the SDK's message.
     */
    public static Object onResetError(ConsentSetupHandler handler, SetupError error) {
        handler.onFailure(ConsentError.RESET_FAILED, error.getMessage());
        return Unit.INSTANCE;
    }

    /**
     * Reports the state that onSetupReady and updateConsents have just stored on the instance.
     */
    public static void onSetupConsentsUpdated(AndroidConsentManagementApi api, ConsentSetupHandler handler, UsercentricsReadyStatus status) {
        handler.onSuccess(api.shouldCollectConsent(), api.consentRequiredAtLocation(), api.getAppliedSettingId());
    }

    public static void showConsentFormNow(AndroidConsentManagementApi api, boolean showOnFirstLayer, OnConsentFormDismissedCallback callback) {
        // Both forms go through showBanner; they differ only in the layer chosen.
        api.showBanner(showOnFirstLayer, callback);
    }

    /**
     * The settings form is the same banner, opened from the game's settings.
     */
    public static void showSettingsFormNow(AndroidConsentManagementApi api, boolean showOnFirstLayer, OnConsentFormDismissedCallback callback) {
        api.showBanner(showOnFirstLayer, callback);
    }

    /**
     * A form closed without a decision leaves consent still to be collected.
     */
    public static Object onConsentFormResult(AndroidConsentManagementApi api, OnConsentFormDismissedCallback callback, FormResponse response) {
        // The form is gone, so hidePresentedForm has nothing left to dismiss.
        api.banner = null;
        // Any answer other than NO_INTERACTION, such as ACCEPT_ALL or GRANULAR, is a decision, so
        // consent no longer needs collecting. This path only ever clears the flag.
        if (response.getUserInteraction() != UsercentricsUserInteraction.NO_INTERACTION) {
            api.shouldCollectConsent = false;
        }
        // The callback is told only after updateConsents has the new TCF data.
        api.updateConsents(response.getConsents(), new ConsentUpdateDispatcher(api, callback, response, 0));
        return Unit.INSTANCE;
    }

    public static void onFormConsentsUpdated(AndroidConsentManagementApi api, OnConsentFormDismissedCallback callback, FormResponse response) {
        // valueOf by name requires the SDK's interaction names to match this UserInteraction's
        // constants; an unmatched name throws IllegalArgumentException.
        callback.onConsentFormDismissed(api.shouldCollectConsent(), api.getAppliedSettingId(),
                UserInteraction.valueOf(response.getUserInteraction().name()));
    }

    private void showBanner(boolean showOnFirstLayer, OnConsentFormDismissedCallback callback) {
        // Each new banner overwrites the field, so hidePresentedForm dismisses only the latest
        // one.
        banner = new UsercentricsBanner(activity);
        if (showOnFirstLayer) {
            // The result mapper gets this instance and the caller's callback.
            banner.showFirstLayer(new ConsentStatusMapper(this, callback, 2));
        } else {
            banner.showSecondLayer(new ConsentStatusMapper(this, callback, 2));
        }
    }

    /**
     * Takes over the consents and the TCF data the getters answer from, then tells the listener.
     */
    private void updateConsents(List<UsercentricsServiceConsent> newConsents, final FinishUpdateConsentsListener listener) {
        // A copy, so later changes to the SDK's list do not reach findConsent.
        consents = new ArrayList<>(newConsents);
        // TCF data arrives asynchronously; the consents are already replaced, so the getters can
        // briefly see new consents with the old tcfData.
        Usercentrics.getInstance().getTCFData(new Function1<TCFData, Unit>() {
            @Override
            public Unit invoke(TCFData data) {
                // Stored before the listener runs, so whatever it reports reads the new data.
                tcfData = data;
                listener.onFinishUpdateConsents();
                return Unit.INSTANCE;
            }
        });
    }

    private UsercentricsServiceConsent findConsent(String templateId) {
        for (UsercentricsServiceConsent consent : consents) {
            // Exact, case-sensitive match; with duplicate template ids the first one wins.
            if (consent.getTemplateId().equals(templateId)) {
                return consent;
            }
        }
        return null;
    }

    private TCFData getTcfData() {
        return tcfData;
    }
}
