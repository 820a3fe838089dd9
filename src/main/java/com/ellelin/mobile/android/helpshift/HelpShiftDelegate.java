/*
 * Keeps a static registry of delegate instances, each with its own id, and forwards SDK events to
 * static native methods tagged with that id. Ids come from a counter that only increases.
 * HelpShiftSDK calls create and delete and keeps its listener list in step with this registry.
 * Each instance event method passes its id first, so native code can tell which delegate received
 * the event.
 */
package com.ellelin.mobile.android.helpshift;

import com.ellelin.mobile.AndroidLog;
import com.ellelin.mobile.android.Log;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class HelpShiftDelegate {
    private static final Log log = AndroidLog.forClass(HelpShiftDelegate.class);

    /**
     * Next id to hand out; it is never decremented, so ids are not reused after delete.
     */
    private static int counter = 0;
    private static final List<HelpShiftDelegate> delegates = new ArrayList<>();

    private final int id;

    private HelpShiftDelegate(int id) {
        this.id = id;
    }

    /**
     * The debug line logs the counter before the post-increment, so it matches the id given out:
     * the first call gets 0, the next gets 1.
     */
    static HelpShiftDelegate create() {
        log.debug("Create instance [id={}]", counter);
        HelpShiftDelegate delegate = new HelpShiftDelegate(counter++);
        delegates.add(delegate);
        return delegate;
    }

    /**
     * Linear scan that stops at the first id match because of the index < 0 test; it returns the
     * removed instance, or null when the id is absent, for example on a second delete of the same
     * id.
     */
    static HelpShiftDelegate delete(int id) {
        int index = -1;
        for (int i = 0; i < delegates.size() && index < 0; i++) {
            if (delegates.get(i).id == id) {
                index = i;
            }
        }

        final HelpShiftDelegate result;
        if (index >= 0) {
            log.debug("Delete instance [id={}]", id);
            result = delegates.remove(index);
        } else {
            log.debug("Not found instance [id={}]", id);
            result = null;
        }
        return result;
    }

    /**
     * Each event method below passes this instance's id, plus the event's arguments unchanged, to
     * the static native method for the same event.
     */
    void newConversationStarted(String newSessionFirstMessage) {
        HelpShiftDelegate.newConversationStarted(id, newSessionFirstMessage);
    }

    /**
     * No native counterpart exists for this event, so it only logs.
     */
    void displayAttachmentFile(File attachment) {
        log.debug("Display attachment unsupported");
    }

    void didReceiveNotification(int newNotificationCount) {
        HelpShiftDelegate.didReceiveNotificationCount(id, newNotificationCount);
    }

    void userRepliedToConversation(String newMessage) {
        HelpShiftDelegate.userRepliedToConversation(id, newMessage);
    }

    void userCompletedCustomerSatisfactionSurvey(int rating, String optionalFeedback) {
        HelpShiftDelegate.userCompletedCustomerSatisfactionSurvey(id, rating, optionalFeedback);
    }

    void sessionBegan() {
        HelpShiftDelegate.sessionBegan(id);
    }

    void sessionEnded() {
        HelpShiftDelegate.sessionEnded(id);
    }

    void conversationEnded() {
        HelpShiftDelegate.conversationEnded(id);
    }

    /**
     * HelpShiftSDK returns this id to callers so they can later pass it to deleteDelegate.
     */
    int id() {
        return id;
    }

    // event handlers
    public static native void newConversationStarted(int id, String newConversationId);
    public static native void didReceiveNotificationCount(int id, int count);
    public static native void userRepliedToConversation(int id, String firstMessage);
    public static native void userCompletedCustomerSatisfactionSurvey(int id, int rating, String feedbackComment);
    public static native void sessionBegan(int id);
    public static native void sessionEnded(int id);
    public static native void conversationEnded(int id);
}
