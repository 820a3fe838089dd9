package com.ellelin.mobile.api.helpshift;

/**
 * How the tags given to setFaqFilter select FAQs. Read by ordinal from the native side.
 */
public enum FaqFilteringOperator {
    AND,
    OR,
    NOT
}
