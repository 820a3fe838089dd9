package com.ellelin.mobile.api;

/**
 * State of one notification setting (sound, alert, badge, critical alert). The ordinal goes to
 * native code, so the order is part of the wire format.
 */
public enum NotificationStatus {
    NOT_SUPPORTED,
    DISABLED,
    ENABLED,
    DO_NOT_DISTURB,
    ALL_SOUNDS_DISABLED
}
