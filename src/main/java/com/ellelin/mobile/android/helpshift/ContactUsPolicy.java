/*
 * Maps each contact-us choice to an SDK integer constant; declaration order gives the index that
 * setEnableContactUs accepts.
 */
package com.ellelin.mobile.android.helpshift;

import com.helpshift.support.p;

public enum ContactUsPolicy {
    always(p.b_2.a),
    afterViewingFAQs(p.b_2.c),
    afterMarkingAnswerUnhelpful(p.b_2.d),
    never(p.b_2.b);

    public final int value;

    ContactUsPolicy(int val) {
        value = val;
    }
}
