/*
 * Stands in for the age-signals manager in debuggable builds, answering from a canned scenario
 * whose name is read from the app's shared preferences under the key ageRangeMock. Both interface
 * methods rebuild a FakeAgeSignalsManager from the current preference on each call, so a changed
 * value takes effect on the next request without a restart. With no value, an empty value or an
 * unknown name they delegate to the wrapped real manager. Each scenario is set up by one of three
 * helpers, which fill the fake's access and check answers together so that the two-step flow in
 * AgeRangeApi sees a consistent story.
 */
package com.ellelin.mobile.api.tracking.agerange;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.util.Log;

import com.google.android.gms.tasks.Task;

import java.util.Date;

import unnamed.AgeSignalsAccessRequest;
import unnamed.AgeSignalsAccessResult;
import unnamed.AgeSignalsAccessResultImpl;
import unnamed.AgeSignalsException;
import unnamed.AgeSignalsManager;
import unnamed.AgeSignalsRequest;
import unnamed.AgeSignalsResult;
import unnamed.AgeSignalsResultImpl;
import unnamed.FakeAgeSignalsManager;

final class MockAgeSignalsManager implements AgeSignalsManager {

    private static final String TAG = "AgeRangeMock";

    /**
     * Preference key holding the scenario name; the value must equal one of the SCENARIO_
     * constants exactly, case included, because matching is a string switch.
     */
    private static final String SCENARIO_KEY = "ageRangeMock";

    private static final String SCENARIO_TEEN_16_17 = "TEEN_16_17";
    private static final String SCENARIO_TEEN_DECLARED = "TEEN_DECLARED";
    private static final String SCENARIO_CHILD_UNDER_13 = "CHILD_UNDER_13";

    private static final String SCENARIO_ADULT_VERIFIED = "ADULT_VERIFIED";
    private static final String SCENARIO_CHILD_CONSENT_PENDING = "CHILD_CONSENT_PENDING";
    private static final String SCENARIO_CHILD_CONSENT_APPROVED = "CHILD_CONSENT_APPROVED";
    private static final String SCENARIO_CHILD_CONSENT_DECLINED = "CHILD_CONSENT_DECLINED";

    private static final String SCENARIO_INVALID_AGE_RANGE = "INVALID_AGE_RANGE";
    private static final String SCENARIO_DECLINED_SHARING = "DECLINED_SHARING";
    private static final String SCENARIO_VERIFICATION_REQUIRED = "VERIFICATION_REQUIRED";
    private static final String SCENARIO_LAW_NOT_APPLICABLE = "LAW_NOT_APPLICABLE";

    private static final String SCENARIO_ERROR_NETWORK = "ERROR_NETWORK";
    private static final String SCENARIO_ERROR_API_NOT_AVAILABLE = "ERROR_API_NOT_AVAILABLE";

    /**
     * Fixed value passed as the last field of the check results built by shareAgeRange;
     * answerAccessOnly passes null instead.
     */
    private static final String MOCK_INSTALL_ID = "mock_install_id";
    private static final int AGE_BAND_0_12_LOWER = 0;
    private static final int AGE_BAND_0_12_UPPER = 12;
    private static final int AGE_BAND_13_15_LOWER = 13;
    private static final int AGE_BAND_13_15_UPPER = 15;
    private static final int AGE_BAND_16_17_LOWER = 16;
    private static final int AGE_BAND_16_17_UPPER = 17;
    /**
     * There is no upper constant for the adult band, so ADULT_VERIFIED passes null as the upper
     * age.
     */
    private static final int AGE_BAND_18_PLUS_LOWER = 18;

    /**
     * Fallback target whenever no scenario applies; calls are forwarded to it unchanged.
     */
    private final AgeSignalsManager realManager;

    private final SharedPreferences preferences;

    /**
     * The activity itself is not stored; only the application context's preferences file, named
     * after the package and opened in private mode, is kept alongside the real manager.
     */
    public MockAgeSignalsManager(Activity activity, AgeSignalsManager realManager) {
        this.realManager = realManager;
        Context context = activity.getApplicationContext();
        String packageName = context.getPackageName();
        preferences = context.getSharedPreferences(packageName, Context.MODE_PRIVATE);
    }

    // Mock scenarios are only available in debuggable builds.
    public static boolean isAllowedFor(Activity activity) {
        // FLAG_DEBUGGABLE is a single bit in the flags mask, so the AND isolates it and any
        // nonzero result means debuggable.
        return (activity.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
    }

    @Override
    public Task<AgeSignalsResult> checkAgeSignals(AgeSignalsRequest request) {
        // A fresh fake is built on every call from whatever the preference holds at that moment.
        FakeAgeSignalsManager mock = createMockOrNull();
        if (mock == null) {
            return realManager.checkAgeSignals(request);
        }

        return mock.checkAgeSignals(request);
    }

    @Override
    public Task<AgeSignalsAccessResult> requestAgeSignalsAccess(AgeSignalsAccessRequest request) {
        FakeAgeSignalsManager mock = createMockOrNull();
        if (mock == null) {
            return realManager.requestAgeSignalsAccess(request);
        }

        return mock.requestAgeSignalsAccess(request);
    }

    /**
     * Returns null to mean "use the real manager", both for a missing or empty preference and,
     * after a warning is logged, for an unrecognised name. A recognised name is logged at info
     * level before the configured fake is returned.
     */
    private FakeAgeSignalsManager createMockOrNull() {
        String scenario = preferences.getString(SCENARIO_KEY, null);
        if (scenario == null || scenario.isEmpty()) {
            return null;
        }

        FakeAgeSignalsManager mock = new FakeAgeSignalsManager();

        // Trace for CHILD_CONSENT_DECLINED: access status 1 makes AgeRangeApi go on to the check,
        // whose consent status 3 produces PARENTAL_CONSENT_NOT_GRANTED with bounds 13 and 15.
        // CHILD_CONSENT_APPROVED differs only in consent status 1, which yields ACCEPTED_SHARING.
        switch (scenario) {
            // The second argument is the source code that AgeRangeApi names, so 1 reaches the
            // handler as TIER_A, 2 in the child scenarios as TIER_B and 4 for the adult as TIER_D.
            case SCENARIO_TEEN_16_17:
                shareAgeRange(
                        mock,
                        1,
                        AGE_BAND_16_17_LOWER,
                        AGE_BAND_16_17_UPPER,
                        null
                );
                break;
            case SCENARIO_TEEN_DECLARED:
                shareAgeRange(
                        mock,
                        1,
                        AGE_BAND_13_15_LOWER,
                        AGE_BAND_13_15_UPPER,
                        null
                );
                break;
            case SCENARIO_CHILD_UNDER_13:
                shareAgeRange(
                        mock,
                        2,
                        AGE_BAND_0_12_LOWER,
                        AGE_BAND_0_12_UPPER,
                        null
                );
                break;

            case SCENARIO_ADULT_VERIFIED:
                shareAgeRange(
                        mock,
                        4,
                        AGE_BAND_18_PLUS_LOWER,
                        null,
                        null
                );
                break;
            case SCENARIO_CHILD_CONSENT_PENDING:
                shareAgeRange(
                        mock,
                        2,
                        AGE_BAND_13_15_LOWER,
                        AGE_BAND_13_15_UPPER,
                        2
                );
                break;
            case SCENARIO_CHILD_CONSENT_APPROVED:
                shareAgeRange(
                        mock,
                        2,
                        AGE_BAND_13_15_LOWER,
                        AGE_BAND_13_15_UPPER,
                        1
                );
                break;
            case SCENARIO_CHILD_CONSENT_DECLINED:
                shareAgeRange(
                        mock,
                        2,
                        AGE_BAND_13_15_LOWER,
                        AGE_BAND_13_15_UPPER,
                        3
                );
                break;
            // Null bounds with a null consent status still reach the handler as ACCEPTED_SHARING,
            // only without ages.
            case SCENARIO_INVALID_AGE_RANGE:
                shareAgeRange(
                        mock,
                        1,
                        null,
                        null,
                        null
                );
                break;
            case SCENARIO_DECLINED_SHARING:
                answerAccessOnly(mock, 2);
                break;
            // AgeRangeApi turns access status 3 into an UNKNOWN response type, not into an error.
            case SCENARIO_VERIFICATION_REQUIRED:
                answerAccessOnly(mock, 3);
                break;
            case SCENARIO_LAW_NOT_APPLICABLE:
                answerAccessOnly(mock, 0);
                break;

            // -3 and -1 are the codes that AgeRangeApi.mapError turns into NETWORK_ERROR and
            // API_NOT_AVAILABLE.
            case SCENARIO_ERROR_NETWORK:
                failWith(mock, -3);
                break;
            case SCENARIO_ERROR_API_NOT_AVAILABLE:
                failWith(mock, -1);
                break;

            default:
                Log.w(TAG, "Unknown age range mock scenario, falling back to the real SDK: " + scenario);
                return null;
        }

        Log.i(TAG, "Age Signals SDK answers with the mock scenario " + scenario);
        return mock;
    }

    /**
     * Grants access with status 1 so the caller proceeds to the check, then builds the check
     * answer from the arguments. A consent date is filled in only when the consent status is 1;
     * statuses 2, 3 and null leave it null. Like the other helpers, it sets all four fake fields,
     * so nothing depends on the fake's defaults.
     */
    private static void shareAgeRange(
            FakeAgeSignalsManager mock,
            int source,
            Integer ageLower,
            Integer ageUpper,
            Integer consentStatus
    ) {
        mock.accessException = null;
        mock.accessResult = new AgeSignalsAccessResultImpl(1);
        mock.checkException = null;
        mock.checkResult = new AgeSignalsResultImpl(
                source,
                ageLower,
                ageUpper,
                consentStatus != null && consentStatus == 1 ? new Date() : null,
                consentStatus,
                MOCK_INSTALL_ID
        );
    }

    /**
     * Only the access status matters here: the empty check result would be reached only for status
     * 1, which no caller passes.
     */
    private static void answerAccessOnly(FakeAgeSignalsManager mock, int status) {
        mock.accessException = null;
        mock.accessResult = new AgeSignalsAccessResultImpl(status);
        mock.checkException = null;
        mock.checkResult = new AgeSignalsResultImpl(null, null, null, null, null, null);
    }

    /**
     * Both calls fail with separate exception objects carrying the same code, and both results are
     * cleared, so the failure shows up whether it hits the access request or an availability
     * check.
     */
    private static void failWith(FakeAgeSignalsManager mock, int apiErrorCode) {
        mock.accessException = new AgeSignalsException(apiErrorCode);
        mock.accessResult = null;
        mock.checkException = new AgeSignalsException(apiErrorCode);
        mock.checkResult = null;
    }

}
