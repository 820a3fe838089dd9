/*
 * Declares the help desk operations a concrete backend provides: setup with credentials, user
 * properties, language and tags, FAQ and conversation screens, and delegate registration. The two
 * status queries return nothing directly and instead report through a handler object passed in.
 */
package com.ellelin.mobile.helpshift;

import com.ellelin.mobile.helpshift.config.ContactUsPolicy;

public interface HelpShiftApiProtocol {
    void setup(String apiKey, String domain, String appId);

    void addUserIntProperty(String key, int value);

    void addUserDateProperty(String key, String value);

    void addUserStringProperty(String key, String value);

    void addUserBooleanProperty(String key, boolean value);

    void clearProperties();

    void setLanguage(String language);

    void setTags(String[] tags);

    void showSupportConversation();

    void showFAQ();

    void showFAQ(String sectionId);

    void showSingleFAQ(String faqId);

    void setUserIdentifier(String identifier, String name, String email);

    void setEnableContactUs(ContactUsPolicy enableContactUsPolicy);

    void setShowSearchOnNewConversation(boolean showSearchOnNewConversation);

    /**
     * The result arrives through handleNotificationCountUpdate or handleNotificationError; the
     * empty backend always takes the error path.
     */
    void requestUnreadMessagesCount(HelpShiftNotificationHandler handler);

    void checkIfConversationActive(HelpShiftConversationHandler handler);

    void addDelegate(HelpShiftDelegate delegate);

    void removeDelegate(HelpShiftDelegate delegate);
}
