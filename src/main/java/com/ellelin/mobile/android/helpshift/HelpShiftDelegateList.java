/*
 * Serves as the single SDK listener and fans each callback out to every delegate it holds;
 * HelpShiftSDK registers it with p.a during init and adds or removes delegates through
 * createDelegate and deleteDelegate. Each callback logs how many delegates are present, then posts
 * a Runnable to its RenderingThreadRunner. That Runnable walks the list only when it runs, not
 * when the callback arrives. A delegate added or removed between the post and the run is therefore
 * included or skipped by that run, and the logged count can differ from the number actually
 * notified.
 */
package com.ellelin.mobile.android.helpshift;

import com.helpshift.support.p;
import com.ellelin.mobile.AndroidLog;
import com.ellelin.mobile.android.Log;
import com.ellelin.mobile.utils.RenderingThreadRunner;

import java.io.File;
import java.util.ArrayList;

public class HelpShiftDelegateList extends ArrayList<HelpShiftDelegate> implements p.a_2 {
    private static final Log log = AndroidLog.forClass(HelpShiftDelegateList.class);
    /**
     * Each list owns its own runner; all eight callbacks post their fan-out work through it.
     */
    private RenderingThreadRunner renderingThreadRunner = new RenderingThreadRunner();

    @Override
    public void newConversationStarted(final String newConversationId) {
        // Parameters are final so the anonymous Runnable can capture them for its later run.
        log.info("new conversation", "Active delegates: {}", size());
        renderingThreadRunner.run(new Runnable() {
            @Override
            public void run() {
                // HelpShiftDelegateList.this is needed because plain this inside the anonymous
                // Runnable refers to the Runnable, not the list.
                for (HelpShiftDelegate delegate : HelpShiftDelegateList.this) {
                    delegate.newConversationStarted(newConversationId);
                }
            }
        });
    }

    @Override
    public void displayAttachmentFile(final File attachment) {
        log.info("displayAttachmentFile", "Active delegates: {}", size());
        renderingThreadRunner.run(new Runnable() {
            @Override
            public void run() {
                for (HelpShiftDelegate delegate : HelpShiftDelegateList.this) {
                    delegate.displayAttachmentFile(attachment);
                }
            }
        });
    }

    @Override
    public void didReceiveNotification(final int newNotificationCount) {
        log.info("didReceiveNotification", "Active delegates: {}", size());
        renderingThreadRunner.run(new Runnable() {
            @Override
            public void run() {
                for (HelpShiftDelegate delegate : HelpShiftDelegateList.this) {
                    delegate.didReceiveNotification(newNotificationCount);
                }
            }
        });
    }

    @Override
    public void userRepliedToConversation(final String newMessage) {
        log.info("userRepliedToConversation", "Active delegates: {}", size());
        renderingThreadRunner.run(new Runnable() {
            @Override
            public void run() {
                for (HelpShiftDelegate delegate : HelpShiftDelegateList.this) {
                    delegate.userRepliedToConversation(newMessage);
                }
            }
        });
    }

    @Override
    public void userCompletedCustomerSatisfactionSurvey(final int rating, final String optionalFeedback) {
        log.info("userCompletedCustomerSatisfactionSurvey", "Active delegates: {}", size());
        renderingThreadRunner.run(new Runnable() {
            @Override
            public void run() {
                for (HelpShiftDelegate delegate : HelpShiftDelegateList.this) {
                    delegate.userCompletedCustomerSatisfactionSurvey(rating, optionalFeedback);
                }
            }
        });
    }

    @Override
    public void sessionBegan() {
        // For the no-argument events below, nothing needs capturing, and only the list itself is
        // read when the Runnable runs.
        log.info("session began", "Active delegates: {}", size());
        renderingThreadRunner.run(new Runnable() {
            @Override
            public void run() {
                for (HelpShiftDelegate delegate : HelpShiftDelegateList.this) {
                    delegate.sessionBegan();
                }
            }
        });
    }

    @Override
    public void sessionEnded() {
        log.info("session ended", "Active delegates: {}", size());
        renderingThreadRunner.run(new Runnable() {
            @Override
            public void run() {
                for (HelpShiftDelegate delegate : HelpShiftDelegateList.this) {
                    delegate.sessionEnded();
                }
            }
        });
    }

    @Override
    public void conversationEnded() {
        // An empty list still posts a Runnable, which then does nothing.
        log.info("conversation ended", "Active delegates: {}", size());
        renderingThreadRunner.run(new Runnable() {
            @Override
            public void run() {
                for (HelpShiftDelegate delegate : HelpShiftDelegateList.this) {
                    delegate.conversationEnded();
                }
            }
        });
    }
}
