package com.ellelin.mobile.helpshift;

/**
 * Support desk events reported by HelpShiftSDK to the delegate added through addDelegate.
 */
public interface HelpShiftDelegate {
    void didReceiveError(HelpshiftError error, String message);

    void userRepliedToConversation(String newMessage);

    void newConversationStarted(String newConversationMessage);

    void conversationEnded();

    void sessionBegan();

    void didReceiveNotification(int newMessagesCount);

    void sessionEnded();

    void userCompletedCustomerSatisfactionSurvey(int rating, String feedback);
}
