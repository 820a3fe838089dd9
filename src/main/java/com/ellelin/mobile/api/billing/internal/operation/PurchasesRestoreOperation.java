/*
 * Restores earlier purchases through the billing protocol when the network is available, and
 * otherwise fails at once with NO_INTERNET_CONNECTION. On each path the outcome reaches the
 * caller's PurchasesRestoreListener first, followed by a single call to the OperationListener's
 * onFinished.
 */
package com.ellelin.mobile.api.billing.internal.operation;

import com.ellelin.mobile.api.NetworkApi;
import com.ellelin.mobile.api.billing.BillingApi;
import com.ellelin.mobile.api.billing.BillingErrorCode;
import com.ellelin.mobile.api.billing.BillingProtocol;
import com.ellelin.mobile.api.billing.OperationListener;
import com.ellelin.mobile.api.billing.PurchasesRestoreListener;
import com.ellelin.mobile.AndroidLog;

public final class PurchasesRestoreOperation implements BillingOperation {
    private final PurchasesRestoreListener restoreListener;
    private final BillingProtocol protocol;
    private final NetworkApi networkApi;

    public PurchasesRestoreOperation(final PurchasesRestoreListener inRestoreListener,
                                     final BillingProtocol          inBillingProtocol,
                                     final NetworkApi               inNetworkApi)
    {
        restoreListener = inRestoreListener;
        protocol      = inBillingProtocol;
        networkApi    = inNetworkApi;
    }

    @Override
    public void execute(final OperationListener listener) {
        if (networkApi.isNetworkAvailable()) {
            // The wrapper forwards both outcomes unchanged and adds the finish signal, so the
            // operation ends only when the protocol answers.
            protocol.restorePayments(new PurchasesRestoreListener() {
                @Override
                public void onFailure(final String message, final BillingErrorCode billingErrorCode) {
                    restoreListener.onFailure(message, billingErrorCode);
                    listener.onFinished();
                }

                @Override
                public void onSuccess(final String message, final String[] purchasesList) {
                    restoreListener.onSuccess(message, purchasesList);
                    listener.onFinished();
                }
            });
        }
        else {
            AndroidLog.forClass(BillingApi.class).debug("No internet connection");
            // No restore request is made offline; the failure has the same shape as a protocol
            // failure, so callers handle both alike.
            restoreListener.onFailure("No internet connection", BillingErrorCode.NO_INTERNET_CONNECTION);
            listener.onFinished();

        }
    }
}
