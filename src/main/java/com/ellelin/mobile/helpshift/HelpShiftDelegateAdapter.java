/*
 * Implements every delegate callback with an empty body, so a subclass overrides only the events
 * it cares about and the rest are silently dropped. Instances are what addDelegate and
 * removeDelegate accept.
 */
package com.ellelin.mobile.helpshift;

public class HelpShiftDelegateAdapter implements HelpShiftDelegate {
    @Override
    public void sessionBegan() {

    }

    @Override
    public void sessionEnded() {

    }

    @Override
    public void newConversationStarted(String newConversationMessage) {

    }

    @Override
    public void conversationEnded() {

    }

    @Override
    public void userRepliedToConversation(String newMessage) {

    }

    @Override
    public void userCompletedCustomerSatisfactionSurvey(int rating, String feedback) {

    }

    @Override
    public void didReceiveNotification(int newMessagesCount) {

    }

    @Override
    public void didReceiveError(HelpshiftError error, String message) {

    }
}
