package com.ellelin.mobile.helpshift.config;

/**
 * Declaration order is significant because AndroidHelpShiftProtocol.setEnableContactUs picks values by
 * ordinal.
 */
public enum ContactUsPolicy {
    always,
    afterViewingFAQs,
    afterMarkingAnswerUnhelpful,
    never
}
