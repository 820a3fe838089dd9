/*
 * Each operation answers through a listener or callback object, not a return value; only
 * isRestorePaymentsAvailable and formatPrice return directly. The default methods turn the
 * bridge's onFinished-style result objects into the success and failure listener forms a store
 * implements, so a store only writes those forms. The other defaults answer at once with
 * NOT_SUPPORTED and FEATURE_IS_NOT_SUPPORTED_ON_PLATFORM, so a caller gets exactly one answer even
 * from a store lacking the step.
 */
package com.ellelin.mobile.api.billing;

import com.ellelin.mobile.api.billing.common.BillingCommonHandler;
import com.ellelin.mobile.api.billing.common.BillingPaymentsRestoreResult;
import com.ellelin.mobile.api.billing.common.BillingPurchasesInfoResult;
import com.ellelin.mobile.api.billing.common.BillingResult;
import com.ellelin.mobile.api.billing.common.BillingStringResult;
import com.ellelin.mobile.api.billing.externalbilling.EligibilityForExternalBillingProgramCallback;
import com.ellelin.mobile.api.billing.externalbilling.ExternalBillingProgram;
import com.ellelin.mobile.api.billing.externalbilling.ExternalTransactionTokenCallback;
import com.ellelin.mobile.api.billing.externalbilling.LaunchExternalLinkCallback;
import com.ellelin.mobile.api.billing.server.BillingOperationHandler;

/**
 * A store, as the engine's bridge (AndroidBillingProtocol) and the Java front end (BillingApi)
 * call it. Where the two call one step in different forms (initialize, completePayment,
 * restorePayments) the bridge's form is passed on to the front end's. Steps a store may not have
 * answer FEATURE_IS_NOT_SUPPORTED_ON_PLATFORM unless the store implements them.
 */
public interface BillingProtocol {
    /**
     * The store's own start-up; it answers with onSuccess or onFail, which the bridge form below
     * converts.
     */
    void initialize(InitializationListener listener);

    void getProductsDetails(String[] productIds, ProductsDetailsListener listener);

    void makePayment(String productId, String offer, PaymentListener listener);

    void updateSubscription(String oldProductId, String newProductId, SubscriptionProrationMode prorationMode,
                            String offer, PaymentListener listener);

    /**
     * Finishes (consumes) a purchase, named by its product id or its purchase token.
     */
    void completePayment(String purchase, BillingOperationHandler handler);

    /**
     * Answered synchronously; GooglePlayBillingProtocol returns true, but its restorePayments can
     * still fail before initialization.
     */
    boolean isRestorePaymentsAvailable();

    void restorePayments(PurchasesRestoreListener listener);

    void requestNotValidatedPurchases(NotValidatedPurchasesListener listener);

    void getActiveSubscriptions(long timestamp, String[] productIds, ActiveSubscriptionsListener listener);

    /**
     * GooglePlayBillingProtocol adds each listener passed here to a list and calls all of them on
     * every purchases update, until removePendingPurchaseStatusListener takes one out.
     */
    void setPendingPurchaseStatusListener(PendingPurchasesStatusListener listener);

    void removePendingPurchaseStatusListener(PendingPurchasesStatusListener listener);

    void beginRefundProcess(String productId, RefundRequestListener listener);

    /**
     * Synchronous; priceMicros counts millionths of a currency unit, so GooglePlayBillingProtocol
     * divides it by 1e6 before formatting.
     */
    String formatPrice(long priceMicros, String currencyCode, String currencySign);

    /**
     * The bridge's initialize; version is not passed on. The store's listener form runs, and its
     * onSuccess becomes a success BillingResult while onFail keeps its message and code in an
     * error BillingResult, both delivered through listener.onFinished.
     */
    default void initialize(StoreKitVersion version, final InnerInitializationListener listener) {
        initialize(new InitializationListener() {
            @Override
            public void onSuccess() {
                listener.onFinished(BillingResult.successResult());
            }

            @Override
            public void onFail(String message, BillingErrorCode code) {
                listener.onFinished(BillingResult.errorResult(message, code));
            }
        });
    }

    /**
     * The token is handed unchanged to the store's completePayment(String,
     * BillingOperationHandler); its onSuccess or onFailure is wrapped into one BillingResult for
     * handler.onFinished.
     */
    default void completePayment(String purchaseToken, final BillingCommonHandler handler) {
        completePayment(purchaseToken, new BillingOperationHandler() {
            @Override
            public void onSuccess() {
                handler.onFinished(BillingResult.successResult());
            }

            @Override
            public void onFailure(String message, BillingErrorCode code) {
                handler.onFinished(BillingResult.errorResult(message, code));
            }
        });
    }

    /**
     * Only base64Receipt from the store's success is carried into the result, whose second value
     * is passed as null; a failure keeps its message and code.
     */
    default void restorePayments(final PaymentsRestoreListener listener) {
        restorePayments(new PurchasesRestoreListener() {
            @Override
            public void onSuccess(String base64Receipt, String[] productIds) {
                listener.onFinished(BillingPaymentsRestoreResult.successPaymentsRestoreResult(base64Receipt, null));
            }

            @Override
            public void onFailure(String message, BillingErrorCode code) {
                listener.onFinished(BillingPaymentsRestoreResult.errorPaymentsRestoreResult(message, code));
            }
        });
    }

    /**
     * Stores without a separate acknowledgement answer at once with an unsupported error;
     * GooglePlayBillingProtocol overrides this to acknowledge through the service.
     */
    default void acknowledgePayment(String transactionId, BillingCommonHandler handler) {
        handler.onFinished(BillingResult.errorResult(NOT_SUPPORTED, BillingErrorCode.FEATURE_IS_NOT_SUPPORTED_ON_PLATFORM));
    }

    /**
     * This default does not fall back to requestNotValidatedPurchases; a store must override it,
     * as GooglePlayBillingProtocol does, to return purchases here.
     */
    default void requestNotValidatedPurchasesForPayment(NotValidatedPurchasesListener listener) {
        listener.onFinished(BillingPurchasesInfoResult.errorPurchasesInfoResult(NOT_SUPPORTED, BillingErrorCode.FEATURE_IS_NOT_SUPPORTED_ON_PLATFORM));
    }

    /**
     * Answers unsupported at once; no URL is opened.
     */
    default void startWebCheckout(String productId, OpenUrlListener listener) {
        listener.onFinished(BillingResult.errorResult(NOT_SUPPORTED, BillingErrorCode.FEATURE_IS_NOT_SUPPORTED_ON_PLATFORM));
    }

    /**
     * Answers unsupported at once; GooglePlayBillingProtocol overrides it to read the billing
     * country from the service.
     */
    default void requestBillingLocation(BillingLocationCallback callback) {
        callback.onFinished(BillingStringResult.errorStringResult(NOT_SUPPORTED, BillingErrorCode.FEATURE_IS_NOT_SUPPORTED_ON_PLATFORM));
    }

    /**
     * The product id and ticket are not read by this default; the handler gets an unsupported
     * string result.
     */
    default void requestMicrosoftStoreIdKey(String productId, String applicationTicket,
                                            MicrosoftStoreIdKeyRequestHandler handler) {
        handler.onFinished(BillingStringResult.errorStringResult(NOT_SUPPORTED, BillingErrorCode.FEATURE_IS_NOT_SUPPORTED_ON_PLATFORM));
    }

    /**
     * All four external billing program steps answer unsupported unless a store overrides them:
     * the eligibility check through a BillingResult, the token and link steps through a
     * BillingStringResult.
     */
    default void checkIfUserIsEligibleForExternalBillingProgram(ExternalBillingProgram program,
                                                                EligibilityForExternalBillingProgramCallback callback) {
        callback.onFinished(BillingResult.errorResult(NOT_SUPPORTED, BillingErrorCode.FEATURE_IS_NOT_SUPPORTED_ON_PLATFORM));
    }

    default void createTransactionTokenForExternalBillingProgram(ExternalBillingProgram program,
                                                                 ExternalTransactionTokenCallback callback) {
        callback.onFinished(BillingStringResult.errorStringResult(NOT_SUPPORTED, BillingErrorCode.FEATURE_IS_NOT_SUPPORTED_ON_PLATFORM));
    }

    default void checkIfExternalLinkCanBeOpenedManually(ExternalBillingProgram program, String extraParameters,
                                                        LaunchExternalLinkCallback callback) {
        callback.onFinished(BillingStringResult.errorStringResult(NOT_SUPPORTED, BillingErrorCode.FEATURE_IS_NOT_SUPPORTED_ON_PLATFORM));
    }

    default void launchExternalLinkAutomatically(ExternalBillingProgram program, String extraParameters,
                                                 LaunchExternalLinkCallback callback) {
        callback.onFinished(BillingStringResult.errorStringResult(NOT_SUPPORTED, BillingErrorCode.FEATURE_IS_NOT_SUPPORTED_ON_PLATFORM));
    }

    /**
     * Message shared by every unsupported default above; as an interface field it is implicitly
     * public, static and final.
     */
    String NOT_SUPPORTED = "Not supported by this store";
}
