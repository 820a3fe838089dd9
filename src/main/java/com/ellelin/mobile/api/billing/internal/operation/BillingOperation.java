package com.ellelin.mobile.api.billing.internal.operation;

import androidx.annotation.NonNull;

import com.ellelin.mobile.api.billing.OperationListener;

/**
 * Interface for internal operation object
 */

public interface BillingOperation {
	/**
	 * Executes operation
	 */
	void execute(@NonNull OperationListener listener);
}
