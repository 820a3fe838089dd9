/*
 * Continues a purchase flow after a request to complete a payment has returned. A failed
 * completion is reported to the payment listener and ends the started event. A successful one is
 * reported and then starts a new payment for the same product through the billing API.
 * ValidatePaymentHandler creates this handler once validation succeeds, passing it the item id
 * that validation returned and all three listeners it holds.
 */
package com.ellelin.mobile.api.billing.internal.handler;

import androidx.annotation.NonNull;

import com.ellelin.mobile.api.billing.BillingApi;
import com.ellelin.mobile.api.billing.BillingErrorCode;
import com.ellelin.mobile.api.billing.PaymentListener;
import com.ellelin.mobile.api.billing.PaymentOperation;
import com.ellelin.mobile.api.billing.ProductDetails;
import com.ellelin.mobile.api.billing.PurchaseInfo;
import com.ellelin.mobile.api.billing.server.BillingOperationHandler;
import com.ellelin.mobile.api.billing.server.PaymentValidationListener;
import com.ellelin.mobile.api.billing.server.StartedEventListener;

public final class SuccessValidationCompletePaymentHandler implements BillingOperationHandler {

	@NonNull
	private final PurchaseInfo purchaseForProduct;
	@NonNull
	private final ProductDetails productDetails;
	@NonNull
	private final String itemId;
	@NonNull
	private final String extra;
	@NonNull
	private final PaymentListener paymentListener;
	@NonNull
	private final StartedEventListener startedEventListener;
	@NonNull
	private final PaymentValidationListener paymentValidationListener;
	@NonNull
	private final BillingApi billingApi;

	public SuccessValidationCompletePaymentHandler(@NonNull PurchaseInfo purchaseForProduct,
	                                               @NonNull ProductDetails productDetails,
	                                               @NonNull String itemId,
	                                               @NonNull String extra,
	                                               @NonNull PaymentListener paymentListener,
	                                               @NonNull StartedEventListener startedEventListener,
	                                               @NonNull PaymentValidationListener paymentValidationListener,
	                                               @NonNull BillingApi billingApi) {
		this.purchaseForProduct = purchaseForProduct;
		this.productDetails = productDetails;
		this.itemId = itemId;
		this.extra = extra;
		this.paymentListener = paymentListener;
		this.startedEventListener = startedEventListener;
		this.paymentValidationListener = paymentValidationListener;
		this.billingApi = billingApi;
	}

	@Override
	public void onFailure(String message, BillingErrorCode errorCode) {
		// The failure is reported under the COMPLETE operation along with the purchase that was
		// being completed, and only then is the started event closed. This is the only path in
		// this handler that calls onCompleted.
		paymentListener.onFailure(PaymentOperation.COMPLETE, purchaseForProduct, message, errorCode);
		startedEventListener.onCompleted();
	}

	@Override
	public void onSuccess() {
		// Success is reported before makePayment is called, so the listener sees the completion
		// before any callback of the next payment. The started event is not closed here; the same
		// startedEventListener is passed to makePayment along with the other listeners.
		paymentListener.onSuccess(PaymentOperation.COMPLETE, purchaseForProduct);
		billingApi.makePayment(productDetails, itemId, extra, paymentListener, startedEventListener, paymentValidationListener);
	}
}
