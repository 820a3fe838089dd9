/*
 * Wraps an age-signals manager behind two callback-style entry points and turns its asynchronous
 * Task results into AgeRangeResponseType values or AgeRangeError codes for the caller's handlers.
 * The constructor picks the manager once: the default one, wrapped by MockAgeSignalsManager in
 * debuggable builds. requestAgeRange first asks for access, and only an access status of 1 leads
 * to a second call, checkAgeSignals, whose consent status and age bounds become the final answer;
 * other statuses end the request at once. Every failure path goes through mapError, which
 * translates the exception's numeric code.
 */
package com.ellelin.mobile.api.tracking.agerange;

import android.app.Activity;

import com.google.android.gms.tasks.Task;

import com.ellelin.mobile.api.tracking.AgeRangeAvailabilityHandler;
import com.ellelin.mobile.api.tracking.AgeRangeError;
import com.ellelin.mobile.api.tracking.AgeRangeResponseType;
import com.ellelin.mobile.api.tracking.RequestAgeRangeHandler;

import unnamed.AgeSignalsAccessRequestImpl;
import unnamed.AgeSignalsAccessResult;
import unnamed.AgeSignalsAccessResultImpl;
import unnamed.AgeSignalsClient;
import unnamed.AgeSignalsException;
import unnamed.AgeSignalsManager;
import unnamed.AgeSignalsRequest;
import unnamed.AgeSignalsResult;
import unnamed.AgeSignalsResultImpl;
import unnamed.DefaultAgeSignalsManager;
import unnamed.ErrorReporter;

public class AgeRangeApi {

    private final Activity activity;

    /**
     * Fixed at construction; every call in this class goes through it, so the mock wrapper, when
     * installed, sees all traffic.
     */
    private final AgeSignalsManager ageSignalsManager;

    public AgeRangeApi(Activity activity) {
        this.activity = activity;
        AgeSignalsClient googleManager = new AgeSignalsClient(activity.getApplicationContext());

        AgeSignalsManager manager = new DefaultAgeSignalsManager(googleManager);
        // The mock wraps the default manager rather than replacing it, so it can fall back to it
        // when no scenario is set.
        if (MockAgeSignalsManager.isAllowedFor(activity)) {
            manager = new MockAgeSignalsManager(activity, manager);
        }

        ageSignalsManager = manager;
    }

    /**
     * Reports true on any successful check without looking at the result's contents, so onSuccess
     * is never called with false here; failures go to onFailure with a mapped error and the
     * exception message.
     */
    public void checkAgeRangeAvailability(AgeRangeAvailabilityHandler handler) {
        ageSignalsManager
                .checkAgeSignals(new AgeSignalsRequest())
                .addOnSuccessListener(result -> handler.onSuccess(true))
                .addOnFailureListener(e -> onAvailabilityFailure(handler, e));
    }

    public void requestAgeRange(RequestAgeRangeHandler handler) {
        // With a null activity the error is only reported and the handler receives no callback at
        // all.
        if (activity != null) {
            AgeSignalsAccessRequestImpl r = new AgeSignalsAccessRequestImpl(activity);

            Task<AgeSignalsAccessResult> task = ageSignalsManager.requestAgeSignalsAccess(r);

            task.addOnSuccessListener(result -> onAccessResult(handler, result))
                    .addOnFailureListener(e -> onRequestAgeRangeFailure(handler, e));
        } else {
            ErrorReporter.report("Null activity");
        }
    }

    /**
     * Second step of requestAgeRange, reached only from handleAccessResult when the access status
     * is 1; the same handler is passed through, so it gets the final answer from either this check
     * or its failure.
     */
    private void checkAgeSignals(RequestAgeRangeHandler handler) {
        AgeSignalsRequest request = new AgeSignalsRequest();

        Task<AgeSignalsResult> task = ageSignalsManager.checkAgeSignals(request);

        task.addOnSuccessListener(result -> onAgeSignalsResult(handler, result))
                .addOnFailureListener(e -> onCheckAgeSignalsFailure(handler, e));
    }

    private void onAvailabilityFailure(AgeRangeAvailabilityHandler handler, Exception exception) {
        handler.onFailure(mapError(exception), exception.getMessage());
    }

    private void onRequestAgeRangeFailure(RequestAgeRangeHandler handler, Exception exception) {
        handler.onFailure(mapError(exception), exception.getMessage());
    }

    private void onAccessResult(RequestAgeRangeHandler handler, AgeSignalsAccessResult result) {
        handleAccessResult(result, handler);
    }

    private void onCheckAgeSignalsFailure(RequestAgeRangeHandler handler, Exception exception) {
        handler.onFailure(mapError(exception), exception.getMessage());
    }

    private void onAgeSignalsResult(RequestAgeRangeHandler handler, AgeSignalsResult result) {
        handleAgeSignalsResult(result, handler);
    }

    /**
     * Casts to AgeSignalsAccessResultImpl to read its public status field, so it relies on the
     * manager returning that class. Statuses map as 0 to law not applicable, 1 to the second call,
     * 2 to declined sharing and 3 to an UNKNOWN response that still counts as success; a status of
     * 5, for example, ends in onFailure with "Received unexpected ageSignalsStatus: 5".
     */
    private void handleAccessResult(AgeSignalsAccessResult result, RequestAgeRangeHandler handler) {
        AgeSignalsAccessResultImpl r = (AgeSignalsAccessResultImpl)result;

        // A missing status is treated like "law not applicable".
        int ageSignalsStatus = r.status != null ? r.status : 0;
        switch (ageSignalsStatus) {
            case 0:
                handler.onSuccess(AgeRangeResponseType.AGE_VERIFICATION_LAW_NOT_APPLICABLE, null, null, null);
                break;

            case 1:
                checkAgeSignals(handler);
                break;

            case 2:
                handler.onSuccess(AgeRangeResponseType.DECLINED_SHARING, null, null, null);
                break;

            case 3:
                handler.onSuccess(AgeRangeResponseType.UNKNOWN, null, null, null);
                break;

            default:
                handler.onFailure(AgeRangeError.UNKNOWN, "Received unexpected ageSignalsStatus: " + ageSignalsStatus);
                break;
        }
    }

    /**
     * A missing consent status becomes 0, which, like 1 and any value other than 2 and 3, falls
     * through to ACCEPTED_SHARING. Bounds and source are passed on in both outcomes and may be
     * null: the mock's adult scenario, for instance, gives lower 18 and upper null.
     */
    private void handleAgeSignalsResult(AgeSignalsResult result, RequestAgeRangeHandler handler) {
        Integer consentStatus = ((AgeSignalsResultImpl)result).consentStatus != null
                ? ((AgeSignalsResultImpl)result).consentStatus
                : 0;

        Integer ageUpper = ((AgeSignalsResultImpl)result).ageUpper;
        Integer ageLower = ((AgeSignalsResultImpl)result).ageLower;
        String ageRangeSource = mapAgeRangeSource(((AgeSignalsResultImpl)result).source);

        switch (consentStatus) {
            case 2:
            case 3:
                // Consent part was not granted by parent.
                handler.onSuccess(
                        AgeRangeResponseType.PARENTAL_CONSENT_NOT_GRANTED,
                        ageLower,
                        ageUpper,
                        ageRangeSource
                );
                return;

            case 1:
            default:
                break;
        }

        AgeRangeResponseType ageRangeType = AgeRangeResponseType.ACCEPTED_SHARING;

        handler.onSuccess(ageRangeType, ageLower, ageUpper, ageRangeSource);
    }

    /**
     * Null stays null so the handler can tell that no source was given; codes 0 to 4 get fixed
     * names and anything else is passed through as its decimal text, so 7 becomes "7".
     */
    private String mapAgeRangeSource(Integer integer) {
        if (integer == null) {
            return null;
        }

        switch (integer) {
            case 0:
                return "UNSPECIFIED";

            case 1:
                return "TIER_A";

            case 2:
                return "TIER_B";

            case 3:
                return "TIER_C";

            case 4:
                return "TIER_D";

            default:
                return String.valueOf(integer);
        }
    }

    /**
     * Only an AgeSignalsException carries a code here; any other exception, and any code outside
     * -100 and -10 to -1, yields UNKNOWN. For instance, code -3 gives NETWORK_ERROR while -11
     * gives UNKNOWN.
     */
    private AgeRangeError mapError(Exception e) {
        if (e instanceof AgeSignalsException) {
            switch (((AgeSignalsException)e).error.code) {
                case -100:
                    return AgeRangeError.INTERNAL_ERROR;

                case -10:
                    return AgeRangeError.SDK_VERSION_OUTDATED;

                case -9:
                    return AgeRangeError.APP_NOT_OWNED;

                case -8:
                    return AgeRangeError.CLIENT_TRANSIENT_ERROR;

                case -7:
                    return AgeRangeError.PLAY_SERVICES_VERSION_OUTDATED;

                case -6:
                    return AgeRangeError.STORE_VERSION_OUTDATED;

                case -5:
                    return AgeRangeError.CANNOT_BIND_TO_SERVICE;

                case -4:
                    return AgeRangeError.PLAY_SERVICES_NOT_FOUND;

                case -3:
                    return AgeRangeError.NETWORK_ERROR;

                case -2:
                    return AgeRangeError.STORE_NOT_FOUND;

                case -1:
                    return AgeRangeError.API_NOT_AVAILABLE;

                default:
                    return AgeRangeError.UNKNOWN;
            }
        }

        return AgeRangeError.UNKNOWN;
    }

}
