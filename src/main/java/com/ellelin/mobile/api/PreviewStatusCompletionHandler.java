/*
 * Callback taking one NotificationPreviewsStatus value as the answer to a query.
 */
package com.ellelin.mobile.api;

public interface PreviewStatusCompletionHandler {
    void handlePreviewStatus(NotificationPreviewsStatus notificationPreviewsStatus);
}
