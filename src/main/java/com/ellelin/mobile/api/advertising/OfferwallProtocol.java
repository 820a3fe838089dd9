/*
 * Ready, request and show calls are keyed by a placement string, and request, show, init and
 * setUserId report back through their own listener types. Segment, GDPR, consent and CCPA answers
 * are pushed as plain values with no listener.
 */
package com.ellelin.mobile.api.advertising;

import com.ellelin.mobile.api.advertising.offerwall.OfferwallConfig;
import com.ellelin.mobile.api.advertising.offerwall.OfferwallInitListener;
import com.ellelin.mobile.api.advertising.offerwall.OfferwallRequestListener;
import com.ellelin.mobile.api.advertising.offerwall.OfferwallShowListener;
import com.ellelin.mobile.api.advertising.offerwall.OfferwallUserIdListener;
import com.ellelin.mobile.api.advertising.offerwall.OfferwallUserSegment;

/**
 * What the engine's offerwall bridge (AndroidOfferwallProtocol) asks of an implementation.
 */
public interface OfferwallProtocol {
    void init(OfferwallConfig config, OfferwallInitListener listener);

    /**
     * Answers at once, with no listener, unlike requestOfferwall and showOfferwall.
     */
    boolean isOfferwallReady(String placement);

    void requestOfferwall(String placement, OfferwallRequestListener listener);

    void showOfferwall(String placement, OfferwallShowListener listener);

    void setUserId(String userId, OfferwallUserIdListener listener);

    void setUserSegment(OfferwallUserSegment segment);

    void setGdprApplies(boolean applies);

    void setUserConsent(boolean consent);

    void setCcpaCompliance(boolean isCompliant);
}
