/*
 * Requests the purchases the billing protocol reports as not validated and passes the list, or the
 * error, to the caller's listener. It then tells the operation listener that it has finished. When
 * the network is unavailable no request is made, and the listener receives a
 * NO_INTERNET_CONNECTION failure instead.
 */
package com.ellelin.mobile.api.billing.internal.operation;

import androidx.annotation.NonNull;

import com.ellelin.mobile.api.NetworkApi;
import com.ellelin.mobile.api.billing.BillingApi;
import com.ellelin.mobile.api.billing.BillingErrorCode;
import com.ellelin.mobile.api.billing.BillingProtocol;
import com.ellelin.mobile.api.billing.NotValidatedPurchasesListener;
import com.ellelin.mobile.api.billing.OperationListener;
import com.ellelin.mobile.api.billing.PurchaseInfo;
import com.ellelin.mobile.AndroidLog;

import java.util.List;

public final class NotValidatedPurchasesOperation implements BillingOperation {

	@NonNull
	private final NetworkApi networkApi;
	@NonNull
	private final NotValidatedPurchasesListener notValidatedPurchasesListener;
	@NonNull
	private final BillingProtocol protocol;

	public NotValidatedPurchasesOperation(@NonNull final NetworkApi networkApi,
	                                      @NonNull final NotValidatedPurchasesListener listener,
	                                      @NonNull final BillingProtocol protocol) {
		this.networkApi = networkApi;
		// The caller's listener is stored under a different name because execute's parameter is
		// also called listener.
		this.notValidatedPurchasesListener = listener;
		this.protocol = protocol;
	}

	@Override
	public void execute(@NonNull final OperationListener listener) {
		if (networkApi.isNetworkAvailable()) {
			// A new wrapper is created on each call, so each execute reports to its own
			// OperationListener. The result always reaches the caller's listener before
			// onFinished.
			protocol.requestNotValidatedPurchases(new NotValidatedPurchasesListener() {
				@Override
				public void onFailure(@NonNull String errorMessage, @NonNull BillingErrorCode errorCode) {
					notValidatedPurchasesListener.onFailure(errorMessage, errorCode);
					listener.onFinished();
				}

				@Override
				public void onSuccess(@NonNull List<PurchaseInfo> purchases) {
					notValidatedPurchasesListener.onSuccess(purchases);
					listener.onFinished();
				}
			});
		} else {
			AndroidLog.forClass(BillingApi.class).debug("No internet connection");
			notValidatedPurchasesListener.onFailure("No internet connection", BillingErrorCode.NO_INTERNET_CONNECTION);
			listener.onFinished();
		}
	}
}
