/*
 * Checks the age range part of the tracking bridge. One test goes through the engine protocol and
 * reads results from the engine log. The other calls AndroidTrackingApi directly with a handler in
 * a debuggable build, where a scenario name stored in shared preferences picks the answer.
 */
package com.ellelin.mobile.api.tracking;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.os.Looper;

import com.pribeto.zombiesettlersv2.EngineLog;
import com.pribeto.zombiesettlersv2.LauncherActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AndroidTrackingApiProtocolTest {
    /**
     * The same one-byte array is passed for each of the three serialized arguments of
     * requestAgeRange.
     */
    private static final byte[] NONE = {1};

    /**
     * Engine log lines from AndroidTrackingApiProtocol begin with this prefix.
     */
    private static final String ENGINE = "com.ellelin.mobile.api.tracking.AndroidTrackingApiProtocol.";

    private LauncherActivity activity;

    @Before
    public void start() throws Exception {
        activity = EngineLog.start();
    }

    @Test
    public void ageRangeIsUnavailableWithoutTheStore() throws Exception {
        int handle = AndroidTrackingApiProtocol.link();
        // The two numbers after the handle come back as the first two arguments of the matching
        // failure line: 1 and 2 here, 3 and 4 for the request.
        AndroidTrackingApiProtocol.checkAgeRangeAvailability(handle, 1, 2);
        AndroidTrackingApiProtocol.requestAgeRange(handle, NONE, NONE, NONE, 5000, 3, 4);
        // Advancing the clock by 6 s moves past the 5000 ms timeout. If the timeout also answered,
        // a second RequestAgeRangeHandler line would appear and the count check would fail.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));

        // AgeRangeError STORE_NOT_FOUND (ordinal 1): no store app on this device.
        assertNotNull(EngineLog.await(ENGINE + "AgeRangeAvailabilityHandler_onFailure(1, 2, [0, 0, 0, 0, 1], "));
        assertNotNull(EngineLog.await(ENGINE + "RequestAgeRangeHandler_onFailure(3, 4, [0, 0, 0, 0, 1], "));
        // The store's answer came first, so the 5 s timeout reports nothing more.
        assertEquals(1, EngineLog.count(ENGINE + "RequestAgeRangeHandler_"));
    }

    @Test
    public void mockScenariosAnswerInDebuggableBuilds() {
        // The mock scenarios are answered only in a debuggable build, so the application flag is
        // set first.
        activity.getApplicationInfo().flags |= ApplicationInfo.FLAG_DEBUGGABLE;
        List<String> answers = new ArrayList<>();
        RequestAgeRangeHandler handler = new RequestAgeRangeHandler() {
            @Override
            public void onSuccess(AgeRangeResponseType type, Integer ageLower, Integer ageUpper, String source) {
                answers.add(type + " " + ageLower + "-" + ageUpper + " " + source);
            }

            @Override
            public void onFailure(AgeRangeError error, String errorMessage) {
                answers.add(error.name());
            }
        };
        // Each scenario is saved with commit, which writes synchronously, before its request is
        // made. The empty name falls through to the real path and answers STORE_NOT_FOUND, as in
        // the first test.
        for (String scenario : new String[]{"TEEN_16_17", "CHILD_CONSENT_DECLINED", "ADULT_VERIFIED",
                "LAW_NOT_APPLICABLE", "ERROR_NETWORK", ""}) {
            activity.getSharedPreferences(activity.getPackageName(), Context.MODE_PRIVATE).edit()
                    .putString("ageRangeMock", scenario).commit();
            new AndroidTrackingApi(activity).requestAgeRange(null, null, null, 0, handler);
            // The answer is posted to the main looper, so idling here keeps the answers in
            // scenario order.
            shadowOf(Looper.getMainLooper()).idle();
        }

        // Each entry is the response type, the lower and upper age, and the source. "18-null"
        // shows that an adult answer has no upper bound.
        assertEquals(Arrays.asList(
                "ACCEPTED_SHARING 16-17 TIER_A",
                "PARENTAL_CONSENT_NOT_GRANTED 13-15 TIER_B",
                "ACCEPTED_SHARING 18-null TIER_D",
                "AGE_VERIFICATION_LAW_NOT_APPLICABLE null-null null",
                "NETWORK_ERROR",
                "STORE_NOT_FOUND"), answers);
    }
}
