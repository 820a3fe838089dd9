/*
 * Settles a purchase attempt from the store's list of purchases that have not been validated yet;
 * the start-event handlers use it when the server does not accept a started payment. If the list
 * holds a purchase of the requested SKU, that purchase is validated through BillingApi with a
 * ValidatePaymentHandler instead of being bought again. Otherwise the server is asked to remove
 * the started-payment event, and SendRemoveStartedPaymentEventHandler takes over from there. A
 * failure to fetch the list ends the attempt.
 */
package com.ellelin.mobile.api.billing.internal.handler;

import com.ellelin.mobile.api.billing.BillingApi;
import com.ellelin.mobile.api.billing.BillingErrorCode;
import com.ellelin.mobile.api.billing.NotValidatedPurchasesListener;
import com.ellelin.mobile.api.billing.PaymentListener;
import com.ellelin.mobile.api.billing.PaymentOperation;
import com.ellelin.mobile.api.billing.ProductDetails;
import com.ellelin.mobile.api.billing.PurchaseInfo;
import com.ellelin.mobile.api.billing.server.BillingEventsProtocol;
import com.ellelin.mobile.api.billing.server.PaymentValidationListener;
import com.ellelin.mobile.api.billing.server.StartedEventListener;

import java.util.List;

public final class BuyOperationNotValidatedPurchasesListener implements NotValidatedPurchasesListener {
    private final ProductDetails productDetails;
    /**
     * Used only when no matching purchase exists and the payment is restarted;
     * ValidatePaymentHandler does not receive it.
     */
    private final String itemId;
    private final String extra;
    private final PaymentListener paymentListener;
    private final StartedEventListener startedEventListener;
    private final PaymentValidationListener paymentValidationListener;
    private final BillingEventsProtocol eventManager;
    private final BillingApi billingApi;

    public BuyOperationNotValidatedPurchasesListener(ProductDetails productDetails,
                                                     String itemId,
                                                     String extra,
                                                     PaymentListener paymentListener,
                                                     StartedEventListener startedEventListener,
                                                     PaymentValidationListener paymentValidationListener,
                                                     BillingEventsProtocol eventManager,
                                                     BillingApi billingApi) {
        this.productDetails = productDetails;
        this.itemId = itemId;
        this.extra = extra;
        this.paymentListener = paymentListener;
        this.startedEventListener = startedEventListener;
        this.paymentValidationListener = paymentValidationListener;
        this.eventManager = eventManager;
        this.billingApi = billingApi;
    }

    @Override
    public void onFailure(String message, BillingErrorCode errorCode) {
        // No purchase is known at this point, so null is passed as the purchase, and onCompleted
        // then closes the started-event flow.
        paymentListener.onFailure(PaymentOperation.PURCHASE, null, message, errorCode);
        startedEventListener.onCompleted();
    }

    @Override
    public void onSuccess(List<PurchaseInfo> purchaseInfos) {
        PurchaseInfo foundPurchaseInfo = null;
        // The first purchase whose SKU equals the product SKU wins. For a list [A, B, B] and
        // product B, the first B is validated and the second is ignored; an empty list goes
        // straight to the removal branch.
        for (PurchaseInfo purchaseInfo : purchaseInfos) {
            if (purchaseInfo.getSku().equals(productDetails.getSku())) {
                foundPurchaseInfo = purchaseInfo;
                break;
            }
        }

        if (foundPurchaseInfo == null) {
            // Clearing the started-payment event lets the handler start a fresh payment for the
            // same item once the server confirms the removal.
            eventManager.sendRemoveStartedPaymentEvent(
                    productDetails.getSku(),
                    new SendRemoveStartedPaymentEventHandler(
                            productDetails,
                            itemId,
                            extra,
                            paymentListener,
                            startedEventListener,
                            paymentValidationListener,
                            billingApi
                    )
            );
        } else {
            // An existing unvalidated purchase of this SKU is validated rather than paid for
            // again.
            billingApi.validatePayment(
                    foundPurchaseInfo,
                    new ValidatePaymentHandler(
                            foundPurchaseInfo,
                            productDetails,
                            extra,
                            paymentListener,
                            startedEventListener,
                            paymentValidationListener,
                            billingApi
                    )
            );
        }
    }
}
