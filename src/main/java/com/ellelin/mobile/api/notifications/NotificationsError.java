package com.ellelin.mobile.api.notifications;

/**
 * Why a push registration failed.
 */
public enum NotificationsError {
    PUSH_SERVICES_UNAVAILABLE,
    REGISTRATION_ERROR
}
