/*
 * Implements OfferwallProtocol on the Tapjoy SDK. init marks the consent age, connects, and on
 * success builds a placement for each configured name and sets the user id. Placements are cached
 * by name and built on first use; each one is its own Tapjoy listener and passes events on to the
 * request and show listeners stored by the latest requestOfferwall and showOfferwall calls.
 * showOfferwall shows only a placement whose content is ready, so a request has to come first. The
 * privacy setters write straight to Tapjoy's privacy policy.
 */
package com.ellelin.mobile.api.advertising.offerwall;

import android.content.Context;

import com.ellelin.mobile.api.advertising.OfferwallProtocol;
import com.tapjoy.TJConnectListener;
import com.tapjoy.TJError;
import com.tapjoy.TJPlacement;
import com.tapjoy.TJPlacementListener;
import com.tapjoy.TJSegment;
import com.tapjoy.TJSetUserIDListener;
import com.tapjoy.Tapjoy;

import java.util.Hashtable;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The offerwall behind AndroidOfferwallProtocol, on the Tapjoy SDK: one Tapjoy placement per
 * offerwall placement name.
 */
public final class TapjoyOfferwall implements OfferwallProtocol {
    /**
     * Code passed to onFailure when Tapjoy answers a request successfully but without content.
     */
    private static final int NO_CONTENT = 0;

    private final Context context;
    /**
     * computeIfAbsent on a concurrent map gives each name exactly one Placement, and with it one
     * Tapjoy placement.
     */
    private final Map<String, Placement> placements = new ConcurrentHashMap<>();

    public TapjoyOfferwall(Context context) {
        this.context = context;
    }

    private Placement placement(String name) {
        return placements.computeIfAbsent(name, Placement::new);
    }

    /**
     * The user id of the config is set once connected; its failure is passed on as a warning.
     */
    @Override
    public void init(OfferwallConfig config, OfferwallInitListener listener) {
        if (config == null) {
            listener.onFailure("No offerwall config");
            return;
        }
        // Set before connecting; either child flag puts the user below consent age.
        Tapjoy.getPrivacyPolicy().setBelowConsentAge(config.isChildDirected() || config.isChildOrAgeUnknown());
        Tapjoy.connect(context, config.getSdkKey(), new Hashtable<String, Object>(), new TJConnectListener() {
            @Override
            public void onConnectSuccess() {
                // Placements are built only after a successful connect, and a null list is
                // skipped.
                if (config.getPlacements() != null) {
                    for (String name : config.getPlacements()) {
                        placement(name);
                    }
                }
                // onSuccess does not wait for the user id answer; a failure arrives separately
                // through onWarning.
                if (config.getUserId() != null) {
                    setUserId(config.getUserId(), new OfferwallUserIdListener() {
                        @Override
                        public void onSetUserIdSuccess() {
                        }

                        @Override
                        public void onSetUserIdFailure(String message) {
                            listener.onWarning(message);
                        }
                    });
                }
                listener.onSuccess();
            }

            @Override
            public void onConnectFailure(int code, String message) {
                listener.onFailure(message);
            }

            @Override
            public void onConnectWarning(int code, String message) {
                // Warnings are passed on without ending init; success or failure still follows.
                listener.onWarning(message);
            }
        });
    }

    @Override
    public boolean isOfferwallReady(String placement) {
        // Uses get, so an unknown name reports false without building a placement.
        Placement known = placements.get(placement);
        return known != null && known.tjPlacement.isContentReady();
    }

    @Override
    public void requestOfferwall(String placement, OfferwallRequestListener listener) {
        Placement known = placement(placement);
        // Replaces any earlier request listener for this placement; only the latest caller hears
        // the result.
        known.requestListener = listener;
        known.tjPlacement.requestContent();
    }

    @Override
    public void showOfferwall(String placement, OfferwallShowListener listener) {
        // A placement that is unknown or not ready gets onOfferwallNotReady, and no show listener
        // is stored.
        if (!isOfferwallReady(placement)) {
            listener.onOfferwallNotReady(placement);
            return;
        }
        Placement known = placements.get(placement);
        known.showListener = listener;
        known.tjPlacement.showContent();
    }

    @Override
    public void setUserId(String userId, OfferwallUserIdListener listener) {
        Tapjoy.setUserID(userId, new TJSetUserIDListener() {
            @Override
            public void onSetUserIDSuccess() {
                listener.onSetUserIdSuccess();
            }

            @Override
            public void onSetUserIDFailure(String message) {
                listener.onSetUserIdFailure(message);
            }
        });
    }

    @Override
    public void setUserSegment(OfferwallUserSegment segment) {
        // Maps by constant name, so every OfferwallUserSegment name must also exist in TJSegment,
        // or valueOf throws IllegalArgumentException; null maps to UNKNOWN.
        Tapjoy.setUserSegment(segment == null ? TJSegment.UNKNOWN : TJSegment.valueOf(segment.name()));
    }

    @Override
    public void setGdprApplies(boolean applies) {
        Tapjoy.getPrivacyPolicy().setSubjectToGDPR(applies);
    }

    @Override
    public void setUserConsent(boolean consent) {
        // Tapjoy takes consent as the string "1" or "0".
        Tapjoy.getPrivacyPolicy().setUserConsent(consent ? "1" : "0");
    }

    @Override
    public void setCcpaCompliance(boolean isCompliant) {
        // IAB US privacy string: version 1, notice given, opted out of sale or not, LSPA unknown.
        Tapjoy.getPrivacyPolicy().setUSPrivacy(isCompliant ? "1YY-" : "1YN-");
    }

    /**
     * One placement and the engine's listeners of its last request and show.
     */
    private static final class Placement implements TJPlacementListener {
        final String name;
        final TJPlacement tjPlacement;
        /**
         * Volatile, so a listener stored by an engine call is seen when Tapjoy calls back.
         */
        volatile OfferwallRequestListener requestListener;
        volatile OfferwallShowListener showListener;

        Placement(String name) {
            this.name = name;
            // Registers this object as the listener of the Tapjoy placement it creates.
            this.tjPlacement = Tapjoy.getPlacement(name, this);
        }

        @Override
        public void onRequestSuccess(TJPlacement placement) {
            // A request with content available reports nothing here; success waits for
            // onContentReady, and a request without content fails with NO_CONTENT.
            if (!placement.isContentAvailable() && requestListener != null) {
                requestListener.onFailure(name, NO_CONTENT, "No offerwall content");
            }
        }

        @Override
        public void onRequestFailure(TJPlacement placement, TJError error) {
            // Passes Tapjoy's error code and message on; ignored when no request listener is
            // stored.
            if (requestListener != null) {
                requestListener.onFailure(name, error.code, error.message);
            }
        }

        @Override
        public void onContentReady(TJPlacement placement) {
            if (requestListener != null) {
                requestListener.onSuccess(name);
            }
        }

        @Override
        public void onContentShow(TJPlacement placement) {
        }

        @Override
        public void onContentDismiss(TJPlacement placement) {
            // Closing is reported when the content is dismissed; onContentShow reports nothing.
            if (showListener != null) {
                showListener.onOfferwallClosed(name);
            }
        }
    }
}
