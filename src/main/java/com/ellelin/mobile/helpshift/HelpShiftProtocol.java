/*
 * Declares the support-SDK operations the app calls: install and language setup, user identity and
 * properties, tags, issue fields, breadcrumbs, FAQ filtering, and opening support or FAQ screens.
 * Results come back only through handler and delegate callbacks, because every operation except
 * isSupported returns void. Property, tag and issue-field setters are separate calls from the show
 * methods.
 */
package com.ellelin.mobile.helpshift;

import com.ellelin.mobile.api.helpshift.FaqFilteringOperator;
import com.ellelin.mobile.helpshift.config.ContactUsPolicy;

public interface HelpShiftProtocol {

    void setLanguage(String languageCode);

    void setEnableContactUs(ContactUsPolicy enableContactUs);

    void setup(String apiKey, String domainName, String appId);

    void setUserIdentifier(String identifier, String name, String email);

    /**
     * The count is delivered later through the handler rather than returned.
     */
    void requestUnreadMessagesCount(HelpShiftNotificationHandler completionHandler);

    void showSupportConversation();

    void showFAQ();

    void showFAQ(String publishId);

    void showSingleFAQ(String publishId);

    void addUserDateProperty(String key, String value);

    void addUserIntProperty(String key, int value);

    void addUserStringProperty(String key, String value);

    void addUserBooleanProperty(String key, boolean value);

    void clearProperties();

    /**
     * The answer arrives through the handler's handleConversationUpdate callback.
     */
    void checkIfConversationActive(HelpShiftConversationHandler eventHandler);

    void setTags(String[] tags);

    void addDelegate(HelpShiftDelegate delegate);

    void removeDelegate(HelpShiftDelegate delegate);

    void addStringIssueField(String issueKey, String issueValue, String issueName);

    void addIntIssueField(String issueKey, String issueValue, long issueName);

    void clearIssueFields();

    void showOutboundSupport(String attribution);

    void setFullPrivacy(boolean fullPrivacy);

    void leaveBreadCrumb(String breadCrumb);

    void clearBreadCrumbs();

    void setFaqFilter(FaqFilteringOperator operator, String[] tags);

    boolean isSupported();
}
