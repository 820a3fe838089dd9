/*
 * Callback pair receiving either the unread message count or an error from
 * requestUnreadMessagesCount.
 */
package com.ellelin.mobile.helpshift;

public interface HelpShiftNotificationHandler {
	void handleNotificationCountUpdate(int newCount);

	void handleNotificationError();
}
