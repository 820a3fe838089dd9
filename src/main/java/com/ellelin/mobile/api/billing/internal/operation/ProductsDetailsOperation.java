/*
 * Looks up product details for a list of SKUs through the billing protocol, hands the result or
 * error to a details listener, and then marks the operation finished. The lookup is skipped when
 * the network is unavailable, and the listener gets a NO_INTERNET_CONNECTION failure instead.
 */
package com.ellelin.mobile.api.billing.internal.operation;

import androidx.annotation.NonNull;

import com.ellelin.mobile.api.NetworkApi;
import com.ellelin.mobile.api.billing.BillingApi;
import com.ellelin.mobile.api.billing.BillingErrorCode;
import com.ellelin.mobile.api.billing.BillingProtocol;
import com.ellelin.mobile.api.billing.OperationListener;
import com.ellelin.mobile.api.billing.ProductDetails;
import com.ellelin.mobile.api.billing.ProductsDetailsListener;
import com.ellelin.mobile.AndroidLog;

import java.util.List;

public final class ProductsDetailsOperation implements BillingOperation {
	@NonNull
	private final ProductsDetailsListener detailsListener;
	@NonNull
	private final List<String> productsSkus;
	@NonNull
	private final BillingProtocol protocol;
	@NonNull
	private final NetworkApi networkApi;

	public ProductsDetailsOperation(@NonNull final ProductsDetailsListener detailsListener,
	                                @NonNull final List<String> productsSkus,
	                                @NonNull final BillingProtocol protocol,
	                                @NonNull final NetworkApi networkApi) {
		this.detailsListener = detailsListener;
		this.productsSkus = productsSkus;
		this.protocol = protocol;
		this.networkApi = networkApi;
	}

	@Override
	public void execute(@NonNull final OperationListener listener) {
		if (networkApi.isNetworkAvailable()) {
			// The SKU list is converted to an array at execute time, so the request uses the
			// list's contents at that moment. An empty list is sent as an empty array. On both
			// outcomes detailsListener is called before onFinished.
			protocol.getProductsDetails(productsSkus.toArray(new String[productsSkus.size()]), new ProductsDetailsListener() {
				@Override
				public void onFailure(@NonNull String errorMessage, @NonNull BillingErrorCode errorCode) {
					detailsListener.onFailure(errorMessage, errorCode);
					listener.onFinished();
				}

				@Override
				public void onSuccess(@NonNull List<ProductDetails> productsDetails) {
					detailsListener.onSuccess(productsDetails);
					listener.onFinished();
				}
			});

		} else {
			// The message goes through the logger for BillingApi rather than this class, as in the
			// other operations.
			AndroidLog.forClass(BillingApi.class).debug("No internet connection");
			detailsListener.onFailure("No internet connection", BillingErrorCode.NO_INTERNET_CONNECTION);
			listener.onFinished();
		}
	}
}
