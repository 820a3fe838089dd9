/*
 * Fetches the state of a list of subscriptions from the billing protocol, reports it to a
 * subscriptions listener, and then tells the operation listener that the operation has ended. The
 * request is made only when the network is available. Otherwise the listener receives a
 * NO_INTERNET_CONNECTION failure straight away.
 */
package com.ellelin.mobile.api.billing.internal.operation;

import androidx.annotation.NonNull;

import com.ellelin.mobile.api.NetworkApi;
import com.ellelin.mobile.api.billing.ActiveSubscriptionsListener;
import com.ellelin.mobile.api.billing.BillingApi;
import com.ellelin.mobile.api.billing.BillingErrorCode;
import com.ellelin.mobile.api.billing.BillingProtocol;
import com.ellelin.mobile.api.billing.OperationListener;
import com.ellelin.mobile.api.billing.ProductDetails;
import com.ellelin.mobile.AndroidLog;

import java.util.List;
import java.util.Map;

public final class ActiveSubscriptionsOperation implements BillingOperation {

	private final long timestamp;
	@NonNull
	private final BillingProtocol protocol;
	@NonNull
	private final NetworkApi networkApi;
	@NonNull
	private final List<String> subscriptions;
	@NonNull
	private final ActiveSubscriptionsListener subsListener;

	public ActiveSubscriptionsOperation(long timestamp,
	                                    @NonNull final BillingProtocol protocol,
	                                    @NonNull final NetworkApi networkApi,
	                                    @NonNull final List<String> subscriptions,
	                                    @NonNull final ActiveSubscriptionsListener subsListener) {
		this.timestamp = timestamp;
		this.protocol = protocol;
		this.networkApi = networkApi;
		this.subscriptions = subscriptions;
		this.subsListener = subsListener;
	}

	@Override
	public void execute(@NonNull final OperationListener listener) {
		if (networkApi.isNetworkAvailable()) {
			// The list is copied into an array when execute runs, so later changes to the list do
			// not alter this request. On both success and failure, the wrapper notifies the
			// caller's listener before it calls onFinished.
			protocol.getActiveSubscriptions(timestamp, subscriptions.toArray(new String[subscriptions.size()]), new ActiveSubscriptionsListener() {
				@Override
				public void onFailure(@NonNull String errorMessage, @NonNull BillingErrorCode errorCode) {
					subsListener.onFailure(errorMessage, errorCode);
					listener.onFinished();
				}

				@Override
				public void onSuccess(@NonNull Map<String, ProductDetails> subscriptionsData) {
					subsListener.onSuccess(subscriptionsData);
					listener.onFinished();
				}
			});
		} else {
			// No request is sent in this branch, and both the failure and onFinished are delivered
			// synchronously inside execute.
			AndroidLog.forClass(BillingApi.class).debug("No internet connection");
			subsListener.onFailure("No internet connection", BillingErrorCode.NO_INTERNET_CONNECTION);
			listener.onFinished();
		}
	}
}
