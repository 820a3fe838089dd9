/*
 * Starts the purchase of one SKU by asking the billing protocol to make the payment, with a
 * PurchaseOperationPaymentListener that receives the outcome. The operation stores everything that
 * listener needs: the caller's payment and validation listeners, the event manager, the billing
 * API and the pending-purchases handler. The listener is built only when execute runs.
 */
package com.ellelin.mobile.api.billing.internal.operation;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.ellelin.mobile.api.NetworkApi;
import com.ellelin.mobile.api.billing.BillingApi;
import com.ellelin.mobile.api.billing.BillingProtocol;
import com.ellelin.mobile.api.billing.OperationListener;
import com.ellelin.mobile.api.billing.PaymentListener;
import com.ellelin.mobile.api.billing.internal.InnerPendingPurchasesStatusHandler;
import com.ellelin.mobile.api.billing.server.BillingEventsProtocol;
import com.ellelin.mobile.api.billing.server.PaymentValidationListener;

public final class PurchaseOperation implements BillingOperation {
	@NonNull
	private final PaymentListener paymentListener;
	@NonNull
	private final PaymentValidationListener paymentValidationListener;
	@NonNull
	private final BillingEventsProtocol eventManager;
	@NonNull
	private final String productSku;
	/**
	 * May be null; it is passed to the protocol's makePayment unchanged.
	 */
	@Nullable
	private final String extra;
	@NonNull
	private final BillingProtocol protocol;
	@NonNull
	private final NetworkApi networkApi;
	@NonNull
	private final BillingApi billingApi;
	@NonNull
	private final InnerPendingPurchasesStatusHandler innerPendingPurchasesStatusHandler;

	public PurchaseOperation(@NonNull final PaymentListener paymentListener,
	                         @NonNull final PaymentValidationListener paymentValidationListener,
	                         @NonNull final BillingEventsProtocol eventManager,
	                         @NonNull final String productSku,
	                         @Nullable final String extra,
	                         @NonNull final BillingProtocol protocol,
	                         @NonNull final NetworkApi networkApi,
	                         @NonNull final BillingApi billingApi,
	                         @NonNull final InnerPendingPurchasesStatusHandler innerPendingPurchasesStatusHandler) {
		this.paymentListener = paymentListener;
		this.paymentValidationListener = paymentValidationListener;
		this.eventManager = eventManager;
		this.productSku = productSku;
		this.extra = extra;
		this.protocol = protocol;
		this.networkApi = networkApi;
		this.billingApi = billingApi;
		this.innerPendingPurchasesStatusHandler = innerPendingPurchasesStatusHandler;
	}

	@Override
	public void execute(@NonNull final OperationListener listener) {
		// A new listener is built on each execute and is given that call's OperationListener.
		// execute itself never calls onFinished.
		PurchaseOperationPaymentListener paymentOperationListener = new PurchaseOperationPaymentListener(networkApi,
				billingApi,
				eventManager,
				productSku,
				listener,
				paymentListener,
				paymentValidationListener,
				innerPendingPurchasesStatusHandler);
		// Unlike the other operations, execute checks no network state before this call; the
		// network API is only passed to the payment listener.
		protocol.makePayment(productSku, extra, paymentOperationListener);
	}
}
