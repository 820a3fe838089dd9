/*
 * Callback pair receiving either an active flag or an error from checkIfConversationActive.
 */
package com.ellelin.mobile.helpshift;

public interface HelpShiftConversationHandler {
	void handleConversationUpdate(boolean isActive);

	void handleConversationError();
}
