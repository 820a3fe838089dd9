/*
 * Reports whether setting the offerwall user id succeeded, with the failure message.
 */
package com.ellelin.mobile.api.advertising.offerwall;

public interface OfferwallUserIdListener {
    void onSetUserIdSuccess();

    void onSetUserIdFailure(String message);
}
