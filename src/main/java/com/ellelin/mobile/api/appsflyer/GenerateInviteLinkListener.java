package com.ellelin.mobile.api.appsflyer;

/**
 * Outcome of one invite link request.
 */
public interface GenerateInviteLinkListener {
    void onInviteLinkSuccess(String inviteLink);

    void onInviteLinkError(String error);
}
