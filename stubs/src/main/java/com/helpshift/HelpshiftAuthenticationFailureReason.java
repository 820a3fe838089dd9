// Stand-in for the Helpshift support SDK's login failure reasons (no registry serves the SDK).
package com.helpshift;

public enum HelpshiftAuthenticationFailureReason {
    REASON_AUTH_TOKEN_NOT_PROVIDED,
    REASON_INVALID_AUTH_TOKEN
}
