package com.ellelin.mobile.api;

/**
 * Whether notification previews are shown; Android does not tell. The ordinal goes to native
 * code.
 */
public enum NotificationPreviewsStatus {
    UNKNOWN
}
