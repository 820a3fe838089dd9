/*
 * Acts on the outcome of validating a purchase and decides what happens to its transaction. On
 * success the validation listener is told first. Then the purchase SKU is completed through the
 * billing API, with a SuccessValidationCompletePaymentHandler that carries the validated item id
 * forward. On failure the validation listener gets a VALIDATION_ERROR, the transaction is
 * completed only when the event asks for it, and the started event is closed. A pending purchase
 * is reported and also closes the started event.
 */
package com.ellelin.mobile.api.billing.internal.handler;

import androidx.annotation.NonNull;

import com.ellelin.mobile.api.billing.BillingApi;
import com.ellelin.mobile.api.billing.BillingErrorCode;
import com.ellelin.mobile.api.billing.PaymentListener;
import com.ellelin.mobile.api.billing.ProductDetails;
import com.ellelin.mobile.api.billing.PurchaseInfo;
import com.ellelin.mobile.api.billing.server.BillingEventHandler;
import com.ellelin.mobile.api.billing.server.PaymentValidationListener;
import com.ellelin.mobile.api.billing.server.StartedEventListener;

/**
 * Handler for validate payment operation
 */

public final class ValidatePaymentHandler implements BillingEventHandler {
	private final PurchaseInfo purchaseForProduct;
	private final ProductDetails productDetails;
	private final String extra;
	private final PaymentListener paymentListener;
	private final StartedEventListener startedEventListener;
	private final PaymentValidationListener paymentValidationListener;
	private final BillingApi billingApi;

	public ValidatePaymentHandler(@NonNull PurchaseInfo purchaseForProduct,
	                              @NonNull ProductDetails productDetails,
	                              @NonNull String extra,
	                              @NonNull PaymentListener paymentListener,
	                              @NonNull StartedEventListener startedEventListener,
	                              @NonNull PaymentValidationListener paymentValidationListener,
	                              @NonNull BillingApi billingApi) {
		this.purchaseForProduct = purchaseForProduct;
		this.productDetails = productDetails;
		this.extra = extra;
		this.paymentListener = paymentListener;
		this.startedEventListener = startedEventListener;
		this.paymentValidationListener = paymentValidationListener;
		this.billingApi = billingApi;
	}

	@Override
	public void onSuccess(@NonNull String itemId) {
		// The started event stays open on this path. The completion handler closes it on failure
		// or passes it on to the next payment on success.
		paymentValidationListener.onSuccess(purchaseForProduct, itemId);
		billingApi.completePayment(purchaseForProduct.getSku(), new SuccessValidationCompletePaymentHandler(purchaseForProduct,
				productDetails, itemId, extra, paymentListener, startedEventListener, paymentValidationListener, billingApi));
	}

	@Override
	public void onFailure(Boolean shouldCompleteTransaction, @NonNull String errorMessage) {
		paymentValidationListener.onFailure(purchaseForProduct, errorMessage, BillingErrorCode.VALIDATION_ERROR);
		// The flag is unboxed here, so callers must pass a non-null Boolean.
		if (shouldCompleteTransaction) {
			billingApi.completePayment(purchaseForProduct.getSku(),
					new FailureValidationCompletePaymentHandler(purchaseForProduct, paymentListener));
		}

		// This runs right after completePayment is called, whether or not the transaction is being
		// completed, and does not wait for that call's result.
		startedEventListener.onCompleted();
	}

	@Override
	public void onPendingPurchase(@NonNull String itemId) {
		paymentValidationListener.onPending(purchaseForProduct);
		startedEventListener.onCompleted();
	}
}
