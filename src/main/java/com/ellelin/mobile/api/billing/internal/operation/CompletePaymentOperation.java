/*
 * Asks the billing protocol to complete the payment for one SKU, forwards the result to a
 * BillingOperationHandler supplied by the caller, and then tells the operation listener that the
 * operation has finished. Without a network connection no request is made, and the handler gets a
 * NO_INTERNET_CONNECTION failure at once.
 */
package com.ellelin.mobile.api.billing.internal.operation;

import androidx.annotation.NonNull;

import com.ellelin.mobile.api.NetworkApi;
import com.ellelin.mobile.api.billing.BillingApi;
import com.ellelin.mobile.api.billing.BillingErrorCode;
import com.ellelin.mobile.api.billing.BillingProtocol;
import com.ellelin.mobile.api.billing.OperationListener;
import com.ellelin.mobile.api.billing.server.BillingOperationHandler;
import com.ellelin.mobile.AndroidLog;

public final class CompletePaymentOperation implements BillingOperation {
	@NonNull
	private final BillingProtocol protocol;
	@NonNull
	private final NetworkApi networkApi;
	@NonNull
	private final String productSku;
	@NonNull
	private final BillingOperationHandler billingOperationHandler;

	public CompletePaymentOperation(@NonNull final BillingProtocol protocol,
	                                @NonNull final NetworkApi networkApi,
	                                @NonNull final String productSku,
	                                @NonNull final BillingOperationHandler billingOperationHandler) {
		this.protocol = protocol;
		this.networkApi = networkApi;
		this.productSku = productSku;
		this.billingOperationHandler = billingOperationHandler;
	}

	@Override
	public void execute(@NonNull final OperationListener listener) {
		if (networkApi.isNetworkAvailable()) {
			// The wrapper calls the given handler first and onFinished second, so whatever the
			// handler does runs before the operation is marked finished.
			protocol.completePayment(productSku, new BillingOperationHandler() {
				@Override
				public void onFailure(String message, BillingErrorCode errorCode) {
					billingOperationHandler.onFailure(message, errorCode);
					listener.onFinished();
				}

				@Override
				public void onSuccess() {
					billingOperationHandler.onSuccess();
					listener.onFinished();
				}
			});
		} else {
			// Both callbacks in this branch run synchronously inside execute.
			AndroidLog.forClass(BillingApi.class).debug("No internet connection");
			billingOperationHandler.onFailure("No internet connection", BillingErrorCode.NO_INTERNET_CONNECTION);
			listener.onFinished();
		}
	}
}
