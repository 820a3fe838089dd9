/*
 * Implements every help desk operation as a no-op. Configuration, display, property and breadcrumb
 * calls return without effect. The two status queries answer at once through their handler's error
 * callback. isSupported returns false so callers can recognise this inert backend. haveSupport,
 * inherited from HelpShiftApi, still returns true when asked about HelpShiftApi.class.
 */
package com.ellelin.mobile.helpshift;

import com.ellelin.mobile.api.helpshift.FaqFilteringOperator;
import com.ellelin.mobile.helpshift.config.ContactUsPolicy;

public class EmptyHelpshiftApi extends HelpShiftApi implements HelpShiftProtocol {
    @Override
    public void setup(String apiKey, String domain, String appId) {

    }

    @Override
    public void requestUnreadMessagesCount(HelpShiftNotificationHandler handler) {
        // Calls back synchronously on the caller's thread before returning and never reports a
        // count; a null handler throws NullPointerException here rather than being ignored.
        handler.handleNotificationError();
    }

    @Override
    public void checkIfConversationActive(HelpShiftConversationHandler handler) {
        // Uses the same immediate error path as the unread count query; handleConversationUpdate
        // is never invoked, so a caller waiting for an active or inactive answer gets only the
        // error.
        handler.handleConversationError();
    }

    @Override
    public void addDelegate(HelpShiftDelegate delegate) {

    }

    @Override
    public void removeDelegate(HelpShiftDelegate delegate) {

    }

    @Override
    public void showFAQ() {

    }

    @Override
    public void showFAQ(String sectionId) {

    }

    @Override
    public void showSingleFAQ(String faqId) {

    }

    @Override
    public void showSupportConversation() {

    }

    @Override
    public void setTags(String[] tags) {

    }

    @Override
    public void setLanguage(String language) {

    }

    @Override
    public void setShowSearchOnNewConversation(boolean showSearchOnNewConversation) {

    }

    @Override
    public void setEnableContactUs(ContactUsPolicy enableContactUsPolicy) {

    }

    @Override
    public void addUserIntProperty(String key, int value) {

    }

    @Override
    public void addUserDateProperty(String key, String value) {

    }

    @Override
    public void addUserStringProperty(String key, String value) {

    }

    @Override
    public void addUserBooleanProperty(String key, boolean value) {

    }

    @Override
    public void clearProperties() {

    }

    @Override
    public void setUserIdentifier(String identifier, String name, String email) {

    }

    @Override
    public void addStringIssueField(String issueKey, String issueValue, String issueName) {

    }

    @Override
    public void addIntIssueField(String issueKey, String issueValue, long issueName) {

    }

    @Override
    public void clearIssueFields() {

    }

    @Override
    public void showOutboundSupport(String attribution) {

    }

    @Override
    public void setFullPrivacy(boolean fullPrivacy) {

    }

    @Override
    public void leaveBreadCrumb(String breadCrumb) {

    }

    @Override
    public void clearBreadCrumbs() {

    }

    @Override
    public void setFaqFilter(FaqFilteringOperator operator, String[] tags) {

    }

    @Override
    public boolean isSupported() {
        // Returning false lets callers skip help desk screens before calling any show method on
        // this backend.
        return false;
    }
}
