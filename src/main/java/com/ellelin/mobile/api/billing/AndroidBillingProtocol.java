/*
 * Connects native code to BillingProtocol implementations through integer handles. link asks the
 * installed Supplier for an implementation and stores it in the implementations slot list, and
 * unlink empties that slot. Every handle-based entry point wraps the caller's two native pointers
 * in a Native* listener object, decodes any byte-array arguments, and calls the implementation
 * selected by the handle. When the implementation reports back, the listener writes the result
 * into a byte array in which every object carries a null flag. It then passes that array and the
 * same two pointers to the matching native method through RenderingThreadRunner. Calls must come
 * in this order: initialize(Supplier), then link, then handle calls, then unlink.
 */
package com.ellelin.mobile.api.billing;

import com.ellelin.mobile.api.billing.common.BillingCommonHandler;
import com.ellelin.mobile.api.billing.common.BillingError;
import com.ellelin.mobile.api.billing.common.BillingPaymentResult;
import com.ellelin.mobile.api.billing.common.BillingPaymentsRestoreResult;
import com.ellelin.mobile.api.billing.common.BillingProductDetailsMapResult;
import com.ellelin.mobile.api.billing.common.BillingProductDetailsResult;
import com.ellelin.mobile.api.billing.common.BillingPurchasesInfoResult;
import com.ellelin.mobile.api.billing.common.BillingResult;
import com.ellelin.mobile.api.billing.common.BillingStringResult;
import com.ellelin.mobile.api.billing.externalbilling.EligibilityForExternalBillingProgramCallback;
import com.ellelin.mobile.api.billing.externalbilling.ExternalBillingProgram;
import com.ellelin.mobile.api.billing.externalbilling.ExternalTransactionTokenCallback;
import com.ellelin.mobile.api.billing.externalbilling.LaunchExternalLinkCallback;
import com.ellelin.mobile.bridge.ObjectMapper;
import com.ellelin.mobile.utils.MemoryOutputStream;
import com.ellelin.mobile.utils.RenderingThreadRunner;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.util.List;
import java.util.Map;

import unnamed.ExceptionReporter;
import unnamed.ListFactory;
import unnamed.Logger;
import unnamed.MethodNames;

/**
 * All state here is static, so every handle and every listener in the process shares one
 * implementations list and one supplier. The list is synchronized, and link holds its lock while
 * it picks and fills a slot.
 */
public final class AndroidBillingProtocol extends ObjectMapper {
    /**
     * Frees a handle by emptying its slot, so the slot can be reused by link. An out-of-range
     * handle is logged and otherwise ignored. Unlinking a slot that is already empty writes null
     * again without complaint. After this, any entry point given the handle reaches a null slot.
     */
    public static void unlink(int handle) {
        if (handle < 0 || handle >= implementations.size()) {
            Logger.error(MethodNames.format(handle, "Invalid handle: "));
            return;
        }

        // The slot is set to null instead of removed because removing would shift every later
        // entry down one index and silently point their handles at other implementations.
        implementations.set(handle, null);
    }

    /**
     * Wrapper handed to BillingProtocol.initialize. Every Native* class below has the same shape:
     * two final longs, equality on both of them, and a callback that serializes the result and
     * then calls one native method. Only the payload type and the target native method differ.
     */
    public static class NativeInnerInitializationListener implements InnerInitializationListener {
        /**
         * Native listener address. It is returned untouched as the first argument of the native
         * callback, and Java only stores and compares it.
         */
        private final long pointer;
        /**
         * Native context value that travels beside pointer and is returned as the second argument
         * of the native callback.
         */
        private final long ctxPointer;

        public NativeInnerInitializationListener(long pointer, long ctxPointer) {
            this.pointer = pointer;
            this.ctxPointer = ctxPointer;
        }

        /**
         * Static accessors are used by the anonymous Runnable, which reaches the enclosing wrapper
         * through the NativeInnerInitializationListener.this reference.
         */
        public static long getCtxPointer(NativeInnerInitializationListener obj) {
            return obj.ctxPointer;
        }

        public static long getPointer(NativeInnerInitializationListener obj) {
            return obj.pointer;
        }

        /**
         * Two wrappers are equal only when both pointers match. A wrapper rebuilt later from the
         * same native pair therefore counts as the same listener. Instances of any other class
         * never compare equal.
         */
        @Override
        public boolean equals(Object obj) {
            if (!(obj instanceof NativeInnerInitializationListener)) {
                return false;
            }
            NativeInnerInitializationListener casted_obj = (NativeInnerInitializationListener) obj;
            return pointer == casted_obj.pointer && ctxPointer == casted_obj.ctxPointer;
        }

        /**
         * Uses only the two fields that equals compares, so it stays consistent with equals. XOR
         * makes the swapped pairs (1, 2) and (2, 1) hash alike, and a pair with equal values
         * hashes to 0. Both cases cost only collisions, not correctness.
         */
        @Override
        public int hashCode() {
            return Long.hashCode(pointer) ^ Long.hashCode(ctxPointer);
        }

        /**
         * The result is serialized immediately, on whatever thread the implementation reports
         * from. The Runnable captures only the finished byte array, so later changes to the result
         * object do not reach native code. The native call is handed to a new
         * RenderingThreadRunner, which decides where and when it runs. A null result still
         * arrives, encoded as a single true flag.
         */
        @Override
        public void onFinished(BillingResult result) {
            final byte[] l_result = AndroidBillingProtocol.serializeBillingResult(result);
            final RenderingThreadRunner l_mainThreadExecutor = new RenderingThreadRunner();
            l_mainThreadExecutor.run(new Runnable() {
                @Override
                public void run() {
                    // The pointer pair given to the constructor goes back to native code exactly
                    // as it was received.
                    InnerInitializationListener_onFinished(getPointer(NativeInnerInitializationListener.this),
                            getCtxPointer(NativeInnerInitializationListener.this), l_result);
                }
            });
        }
    }

    /**
     * Built by beginRefundProcess. It replies with a serialized BillingResult through
     * RefundRequestListener_onFinished.
     */
    public static class NativeRefundRequestListener implements RefundRequestListener {
        private final long pointer;
        private final long ctxPointer;

        public NativeRefundRequestListener(long pointer, long ctxPointer) {
            this.pointer = pointer;
            this.ctxPointer = ctxPointer;
        }

        public static long getCtxPointer(NativeRefundRequestListener obj) {
            return obj.ctxPointer;
        }

        public static long getPointer(NativeRefundRequestListener obj) {
            return obj.pointer;
        }

        @Override
        public boolean equals(Object obj) {
            if (!(obj instanceof NativeRefundRequestListener)) {
                return false;
            }
            NativeRefundRequestListener casted_obj = (NativeRefundRequestListener) obj;
            return pointer == casted_obj.pointer && ctxPointer == casted_obj.ctxPointer;
        }

        @Override
        public int hashCode() {
            return Long.hashCode(pointer) ^ Long.hashCode(ctxPointer);
        }

        @Override
        public void onFinished(BillingResult result) {
            final byte[] l_result = AndroidBillingProtocol.serializeBillingResult(result);
            final RenderingThreadRunner l_mainThreadExecutor = new RenderingThreadRunner();
            l_mainThreadExecutor.run(new Runnable() {
                @Override
                public void run() {
                    RefundRequestListener_onFinished(getPointer(NativeRefundRequestListener.this),
                            getCtxPointer(NativeRefundRequestListener.this), l_result);
                }
            });
        }
    }

    /**
     * Built by getProductsDetails. Its payload holds a list of ProductDetails, and
     * writeProductDetails writes each element in full behind its own null flag.
     */
    public static class NativeProductsDetailsListener implements ProductsDetailsListener {
        private final long pointer;
        private final long ctxPointer;

        public NativeProductsDetailsListener(long pointer, long ctxPointer) {
            this.pointer = pointer;
            this.ctxPointer = ctxPointer;
        }

        public static long getCtxPointer(NativeProductsDetailsListener obj) {
            return obj.ctxPointer;
        }

        public static long getPointer(NativeProductsDetailsListener obj) {
            return obj.pointer;
        }

        @Override
        public boolean equals(Object obj) {
            if (!(obj instanceof NativeProductsDetailsListener)) {
                return false;
            }
            NativeProductsDetailsListener casted_obj = (NativeProductsDetailsListener) obj;
            return pointer == casted_obj.pointer && ctxPointer == casted_obj.ctxPointer;
        }

        @Override
        public int hashCode() {
            return Long.hashCode(pointer) ^ Long.hashCode(ctxPointer);
        }

        @Override
        public void onFinished(BillingProductDetailsResult result) {
            final byte[] l_result = AndroidBillingProtocol.serializeBillingProductDetailsResult(result);
            final RenderingThreadRunner l_mainThreadExecutor = new RenderingThreadRunner();
            l_mainThreadExecutor.run(new Runnable() {
                @Override
                public void run() {
                    ProductsDetailsListener_onFinished(getPointer(NativeProductsDetailsListener.this),
                            getCtxPointer(NativeProductsDetailsListener.this), l_result);
                }
            });
        }
    }

    /**
     * Shared by requestNotValidatedPurchases and requestNotValidatedPurchasesForPayment. Both
     * reply through NotValidatedPurchasesListener_onFinished, so native code receives the same
     * BillingPurchasesInfoResult layout from either request.
     */
    public static class NativeNotValidatedPurchasesListener implements NotValidatedPurchasesListener {
        private final long pointer;
        private final long ctxPointer;

        public NativeNotValidatedPurchasesListener(long pointer, long ctxPointer) {
            this.pointer = pointer;
            this.ctxPointer = ctxPointer;
        }

        public static long getCtxPointer(NativeNotValidatedPurchasesListener obj) {
            return obj.ctxPointer;
        }

        public static long getPointer(NativeNotValidatedPurchasesListener obj) {
            return obj.pointer;
        }

        @Override
        public boolean equals(Object obj) {
            if (!(obj instanceof NativeNotValidatedPurchasesListener)) {
                return false;
            }
            NativeNotValidatedPurchasesListener casted_obj = (NativeNotValidatedPurchasesListener) obj;
            return pointer == casted_obj.pointer && ctxPointer == casted_obj.ctxPointer;
        }

        @Override
        public int hashCode() {
            return Long.hashCode(pointer) ^ Long.hashCode(ctxPointer);
        }

        @Override
        public void onFinished(BillingPurchasesInfoResult result) {
            final byte[] l_result = AndroidBillingProtocol.serializeBillingPurchasesInfoResult(result);
            final RenderingThreadRunner l_mainThreadExecutor = new RenderingThreadRunner();
            l_mainThreadExecutor.run(new Runnable() {
                @Override
                public void run() {
                    NotValidatedPurchasesListener_onFinished(getPointer(NativeNotValidatedPurchasesListener.this),
                            getCtxPointer(NativeNotValidatedPurchasesListener.this), l_result);
                }
            });
        }
    }

    /**
     * Factory installed by initialize(Supplier). link calls get once for every slot it fills. Each
     * handle therefore gets a separate implementation unless the supplier returns the same object
     * more than once.
     */
    public static interface Supplier {
        BillingProtocol get();
    }

    /**
     * Registered by setPendingPurchaseStatusListener and removed by
     * removePendingPurchaseStatusListener. Removal builds a new wrapper from the same pointer
     * pair, so it depends on this class's equals and hashCode matching that wrapper to the
     * registered one.
     */
    public static class NativePendingPurchasesStatusListener implements PendingPurchasesStatusListener {
        private final long pointer;
        private final long ctxPointer;

        public NativePendingPurchasesStatusListener(long pointer, long ctxPointer) {
            this.pointer = pointer;
            this.ctxPointer = ctxPointer;
        }

        public static long getCtxPointer(NativePendingPurchasesStatusListener obj) {
            return obj.ctxPointer;
        }

        public static long getPointer(NativePendingPurchasesStatusListener obj) {
            return obj.pointer;
        }

        @Override
        public boolean equals(Object obj) {
            if (!(obj instanceof NativePendingPurchasesStatusListener)) {
                return false;
            }
            NativePendingPurchasesStatusListener casted_obj = (NativePendingPurchasesStatusListener) obj;
            return pointer == casted_obj.pointer && ctxPointer == casted_obj.ctxPointer;
        }

        @Override
        public int hashCode() {
            return Long.hashCode(pointer) ^ Long.hashCode(ctxPointer);
        }

        /**
         * Sends the bare list rather than a result record. The bytes start with the list's own
         * null flag, then its size, then each PurchaseInfo, and no error slot follows.
         */
        @Override
        public void onStatusUpdated(List<PurchaseInfo> purchaseInfoList) {
            final byte[] l_purchaseInfoList = AndroidBillingProtocol.serializePurchaseInfoList(purchaseInfoList);
            final RenderingThreadRunner l_mainThreadExecutor = new RenderingThreadRunner();
            l_mainThreadExecutor.run(new Runnable() {
                @Override
                public void run() {
                    PendingPurchasesStatusListener_onStatusUpdated(getPointer(NativePendingPurchasesStatusListener.this),
                            getCtxPointer(NativePendingPurchasesStatusListener.this), l_purchaseInfoList);
                }
            });
        }
    }

    /**
     * Handle table. A handle is an index into this list, and a null entry is a free slot. This
     * class only ever sets or appends entries, so the list never shrinks and a live handle's index
     * never moves.
     */
    private static List<BillingProtocol> implementations = ListFactory.create();

    /**
     * link dereferences this field. It must therefore be installed through initialize(Supplier)
     * before the first link, or link throws NullPointerException.
     */
    private static Supplier implementationSupplier;

    /**
     * Used by both makePayment and updateSubscription. Its callback is onPaymentUpdated rather
     * than onFinished, and its payload is a BillingPaymentResult.
     */
    public static class NativePaymentListener implements PaymentListener {
        private final long pointer;
        private final long ctxPointer;

        public NativePaymentListener(long pointer, long ctxPointer) {
            this.pointer = pointer;
            this.ctxPointer = ctxPointer;
        }

        public static long getCtxPointer(NativePaymentListener obj) {
            return obj.ctxPointer;
        }

        public static long getPointer(NativePaymentListener obj) {
            return obj.pointer;
        }

        @Override
        public boolean equals(Object obj) {
            if (!(obj instanceof NativePaymentListener)) {
                return false;
            }
            NativePaymentListener casted_obj = (NativePaymentListener) obj;
            return pointer == casted_obj.pointer && ctxPointer == casted_obj.ctxPointer;
        }

        @Override
        public int hashCode() {
            return Long.hashCode(pointer) ^ Long.hashCode(ctxPointer);
        }

        @Override
        public void onPaymentUpdated(BillingPaymentResult result) {
            final byte[] l_billingPaymentResult = AndroidBillingProtocol.serializeBillingPaymentResult(result);
            final RenderingThreadRunner l_mainThreadExecutor = new RenderingThreadRunner();
            l_mainThreadExecutor.run(new Runnable() {
                @Override
                public void run() {
                    PaymentListener_onPaymentUpdated(getPointer(NativePaymentListener.this),
                            getCtxPointer(NativePaymentListener.this), l_billingPaymentResult);
                }
            });
        }
    }

    /**
     * Built by restorePayments. The restore result is written as a receipt string, a transaction
     * id string, and then the error.
     */
    public static class NativePaymentsRestoreListener implements PaymentsRestoreListener {
        private final long pointer;
        private final long ctxPointer;

        public NativePaymentsRestoreListener(long pointer, long ctxPointer) {
            this.pointer = pointer;
            this.ctxPointer = ctxPointer;
        }

        public static long getCtxPointer(NativePaymentsRestoreListener obj) {
            return obj.ctxPointer;
        }

        public static long getPointer(NativePaymentsRestoreListener obj) {
            return obj.pointer;
        }

        @Override
        public boolean equals(Object obj) {
            if (!(obj instanceof NativePaymentsRestoreListener)) {
                return false;
            }
            NativePaymentsRestoreListener casted_obj = (NativePaymentsRestoreListener) obj;
            return pointer == casted_obj.pointer && ctxPointer == casted_obj.ctxPointer;
        }

        @Override
        public int hashCode() {
            return Long.hashCode(pointer) ^ Long.hashCode(ctxPointer);
        }

        @Override
        public void onFinished(BillingPaymentsRestoreResult result) {
            final byte[] l_paymentsRestoreResult = AndroidBillingProtocol.serializeBillingPaymentsRestoreResult(result);
            final RenderingThreadRunner l_mainThreadExecutor = new RenderingThreadRunner();
            l_mainThreadExecutor.run(new Runnable() {
                @Override
                public void run() {
                    PaymentsRestoreListener_onFinished(getPointer(NativePaymentsRestoreListener.this),
                            getCtxPointer(NativePaymentsRestoreListener.this), l_paymentsRestoreResult);
                }
            });
        }
    }

    /**
     * Shared by acknowledgePayment and completePayment. Both deliver a plain BillingResult, which
     * holds nothing but its optional error.
     */
    public static class NativeBillingCommonHandler implements BillingCommonHandler {
        private final long pointer;
        private final long ctxPointer;

        public NativeBillingCommonHandler(long pointer, long ctxPointer) {
            this.pointer = pointer;
            this.ctxPointer = ctxPointer;
        }

        public static long getCtxPointer(NativeBillingCommonHandler obj) {
            return obj.ctxPointer;
        }

        public static long getPointer(NativeBillingCommonHandler obj) {
            return obj.pointer;
        }

        @Override
        public boolean equals(Object obj) {
            if (!(obj instanceof NativeBillingCommonHandler)) {
                return false;
            }
            NativeBillingCommonHandler casted_obj = (NativeBillingCommonHandler) obj;
            return pointer == casted_obj.pointer && ctxPointer == casted_obj.ctxPointer;
        }

        @Override
        public int hashCode() {
            return Long.hashCode(pointer) ^ Long.hashCode(ctxPointer);
        }

        @Override
        public void onFinished(BillingResult result) {
            final byte[] l_result = AndroidBillingProtocol.serializeBillingResult(result);
            final RenderingThreadRunner l_mainThreadExecutor = new RenderingThreadRunner();
            l_mainThreadExecutor.run(new Runnable() {
                @Override
                public void run() {
                    BillingCommonHandler_onFinished(getPointer(NativeBillingCommonHandler.this),
                            getCtxPointer(NativeBillingCommonHandler.this), l_result);
                }
            });
        }
    }

    /**
     * Built by getActiveSubscriptions. Its payload is a map from string to ProductDetails, written
     * as a count followed by key and value pairs.
     */
    public static class NativeActiveSubscriptionsListener implements ActiveSubscriptionsListener {
        private final long pointer;
        private final long ctxPointer;

        public NativeActiveSubscriptionsListener(long pointer, long ctxPointer) {
            this.pointer = pointer;
            this.ctxPointer = ctxPointer;
        }

        public static long getCtxPointer(NativeActiveSubscriptionsListener obj) {
            return obj.ctxPointer;
        }

        public static long getPointer(NativeActiveSubscriptionsListener obj) {
            return obj.pointer;
        }

        @Override
        public boolean equals(Object obj) {
            if (!(obj instanceof NativeActiveSubscriptionsListener)) {
                return false;
            }
            NativeActiveSubscriptionsListener casted_obj = (NativeActiveSubscriptionsListener) obj;
            return pointer == casted_obj.pointer && ctxPointer == casted_obj.ctxPointer;
        }

        @Override
        public int hashCode() {
            return Long.hashCode(pointer) ^ Long.hashCode(ctxPointer);
        }

        @Override
        public void onFinished(BillingProductDetailsMapResult result) {
            final byte[] l_result = AndroidBillingProtocol.serializeBillingProductDetailsMapResult(result);
            final RenderingThreadRunner l_mainThreadExecutor = new RenderingThreadRunner();
            l_mainThreadExecutor.run(new Runnable() {
                @Override
                public void run() {
                    ActiveSubscriptionsListener_onFinished(getPointer(NativeActiveSubscriptionsListener.this),
                            getCtxPointer(NativeActiveSubscriptionsListener.this), l_result);
                }
            });
        }
    }

    /**
     * Built by startWebCheckout. It replies with a plain BillingResult through
     * OpenUrlListener_onFinished.
     */
    public static class NativeOpenUrlListener implements OpenUrlListener {
        private final long pointer;
        private final long ctxPointer;

        public NativeOpenUrlListener(long pointer, long ctxPointer) {
            this.pointer = pointer;
            this.ctxPointer = ctxPointer;
        }

        public static long getCtxPointer(NativeOpenUrlListener obj) {
            return obj.ctxPointer;
        }

        public static long getPointer(NativeOpenUrlListener obj) {
            return obj.pointer;
        }

        @Override
        public boolean equals(Object obj) {
            if (!(obj instanceof NativeOpenUrlListener)) {
                return false;
            }
            NativeOpenUrlListener casted_obj = (NativeOpenUrlListener) obj;
            return pointer == casted_obj.pointer && ctxPointer == casted_obj.ctxPointer;
        }

        @Override
        public int hashCode() {
            return Long.hashCode(pointer) ^ Long.hashCode(ctxPointer);
        }

        @Override
        public void onFinished(BillingResult result) {
            final byte[] l_result = AndroidBillingProtocol.serializeBillingResult(result);
            final RenderingThreadRunner l_mainThreadExecutor = new RenderingThreadRunner();
            l_mainThreadExecutor.run(new Runnable() {
                @Override
                public void run() {
                    OpenUrlListener_onFinished(getPointer(NativeOpenUrlListener.this),
                            getCtxPointer(NativeOpenUrlListener.this), l_result);
                }
            });
        }
    }

    /**
     * Built by requestMicrosoftStoreIdKey. It replies with a BillingStringResult, whose string is
     * written ahead of its error.
     */
    public static class NativeMicrosoftStoreIdKeyRequestHandler implements MicrosoftStoreIdKeyRequestHandler {
        private final long pointer;
        private final long ctxPointer;

        public NativeMicrosoftStoreIdKeyRequestHandler(long pointer, long ctxPointer) {
            this.pointer = pointer;
            this.ctxPointer = ctxPointer;
        }

        public static long getCtxPointer(NativeMicrosoftStoreIdKeyRequestHandler obj) {
            return obj.ctxPointer;
        }

        public static long getPointer(NativeMicrosoftStoreIdKeyRequestHandler obj) {
            return obj.pointer;
        }

        @Override
        public boolean equals(Object obj) {
            if (!(obj instanceof NativeMicrosoftStoreIdKeyRequestHandler)) {
                return false;
            }
            NativeMicrosoftStoreIdKeyRequestHandler casted_obj = (NativeMicrosoftStoreIdKeyRequestHandler) obj;
            return pointer == casted_obj.pointer && ctxPointer == casted_obj.ctxPointer;
        }

        @Override
        public int hashCode() {
            return Long.hashCode(pointer) ^ Long.hashCode(ctxPointer);
        }

        @Override
        public void onFinished(BillingStringResult result) {
            final byte[] l_result = AndroidBillingProtocol.serializeBillingStringResult(result);
            final RenderingThreadRunner l_mainThreadExecutor = new RenderingThreadRunner();
            l_mainThreadExecutor.run(new Runnable() {
                @Override
                public void run() {
                    MicrosoftStoreIdKeyRequestHandler_onFinished(getPointer(NativeMicrosoftStoreIdKeyRequestHandler.this),
                            getCtxPointer(NativeMicrosoftStoreIdKeyRequestHandler.this), l_result);
                }
            });
        }
    }

    /**
     * Built by requestBillingLocation. It also replies with a BillingStringResult, through
     * BillingLocationCallback_onFinished.
     */
    public static class NativeBillingLocationCallback implements BillingLocationCallback {
        private final long pointer;
        private final long ctxPointer;

        public NativeBillingLocationCallback(long pointer, long ctxPointer) {
            this.pointer = pointer;
            this.ctxPointer = ctxPointer;
        }

        public static long getCtxPointer(NativeBillingLocationCallback obj) {
            return obj.ctxPointer;
        }

        public static long getPointer(NativeBillingLocationCallback obj) {
            return obj.pointer;
        }

        @Override
        public boolean equals(Object obj) {
            if (!(obj instanceof NativeBillingLocationCallback)) {
                return false;
            }
            NativeBillingLocationCallback casted_obj = (NativeBillingLocationCallback) obj;
            return pointer == casted_obj.pointer && ctxPointer == casted_obj.ctxPointer;
        }

        @Override
        public int hashCode() {
            return Long.hashCode(pointer) ^ Long.hashCode(ctxPointer);
        }

        @Override
        public void onFinished(BillingStringResult result) {
            final byte[] l_result = AndroidBillingProtocol.serializeBillingStringResult(result);
            final RenderingThreadRunner l_mainThreadExecutor = new RenderingThreadRunner();
            l_mainThreadExecutor.run(new Runnable() {
                @Override
                public void run() {
                    BillingLocationCallback_onFinished(getPointer(NativeBillingLocationCallback.this),
                            getCtxPointer(NativeBillingLocationCallback.this), l_result);
                }
            });
        }
    }

    /**
     * Built by checkIfUserIsEligibleForExternalBillingProgram. The reply is a BillingResult, so
     * the only field it carries is the error.
     */
    public static class NativeEligibilityForExternalBillingProgramCallback implements EligibilityForExternalBillingProgramCallback {
        private final long pointer;
        private final long ctxPointer;

        public NativeEligibilityForExternalBillingProgramCallback(long pointer, long ctxPointer) {
            this.pointer = pointer;
            this.ctxPointer = ctxPointer;
        }

        public static long getCtxPointer(NativeEligibilityForExternalBillingProgramCallback obj) {
            return obj.ctxPointer;
        }

        public static long getPointer(NativeEligibilityForExternalBillingProgramCallback obj) {
            return obj.pointer;
        }

        @Override
        public boolean equals(Object obj) {
            if (!(obj instanceof NativeEligibilityForExternalBillingProgramCallback)) {
                return false;
            }
            NativeEligibilityForExternalBillingProgramCallback casted_obj = (NativeEligibilityForExternalBillingProgramCallback) obj;
            return pointer == casted_obj.pointer && ctxPointer == casted_obj.ctxPointer;
        }

        @Override
        public int hashCode() {
            return Long.hashCode(pointer) ^ Long.hashCode(ctxPointer);
        }

        @Override
        public void onFinished(BillingResult result) {
            final byte[] l_result = AndroidBillingProtocol.serializeBillingResult(result);
            final RenderingThreadRunner l_mainThreadExecutor = new RenderingThreadRunner();
            l_mainThreadExecutor.run(new Runnable() {
                @Override
                public void run() {
                    EligibilityForExternalBillingProgramCallback_onFinished(getPointer(NativeEligibilityForExternalBillingProgramCallback.this),
                            getCtxPointer(NativeEligibilityForExternalBillingProgramCallback.this), l_result);
                }
            });
        }
    }

    /**
     * Built by createTransactionTokenForExternalBillingProgram. It replies with a
     * BillingStringResult through ExternalTransactionTokenCallback_onFinished.
     */
    public static class NativeExternalTransactionTokenCallback implements ExternalTransactionTokenCallback {
        private final long pointer;
        private final long ctxPointer;

        public NativeExternalTransactionTokenCallback(long pointer, long ctxPointer) {
            this.pointer = pointer;
            this.ctxPointer = ctxPointer;
        }

        public static long getCtxPointer(NativeExternalTransactionTokenCallback obj) {
            return obj.ctxPointer;
        }

        public static long getPointer(NativeExternalTransactionTokenCallback obj) {
            return obj.pointer;
        }

        @Override
        public boolean equals(Object obj) {
            if (!(obj instanceof NativeExternalTransactionTokenCallback)) {
                return false;
            }
            NativeExternalTransactionTokenCallback casted_obj = (NativeExternalTransactionTokenCallback) obj;
            return pointer == casted_obj.pointer && ctxPointer == casted_obj.ctxPointer;
        }

        @Override
        public int hashCode() {
            return Long.hashCode(pointer) ^ Long.hashCode(ctxPointer);
        }

        @Override
        public void onFinished(BillingStringResult result) {
            final byte[] l_result = AndroidBillingProtocol.serializeBillingStringResult(result);
            final RenderingThreadRunner l_mainThreadExecutor = new RenderingThreadRunner();
            l_mainThreadExecutor.run(new Runnable() {
                @Override
                public void run() {
                    ExternalTransactionTokenCallback_onFinished(getPointer(NativeExternalTransactionTokenCallback.this),
                            getCtxPointer(NativeExternalTransactionTokenCallback.this), l_result);
                }
            });
        }
    }

    /**
     * Shared by checkIfExternalLinkCanBeOpenedManually and launchExternalLinkAutomatically. Both
     * report through LaunchExternalLinkCallback_onFinished with a BillingStringResult, so native
     * code cannot tell which request produced a reply except through its own pointers.
     */
    public static class NativeLaunchExternalLinkCallback implements LaunchExternalLinkCallback {
        private final long pointer;
        private final long ctxPointer;

        public NativeLaunchExternalLinkCallback(long pointer, long ctxPointer) {
            this.pointer = pointer;
            this.ctxPointer = ctxPointer;
        }

        public static long getCtxPointer(NativeLaunchExternalLinkCallback obj) {
            return obj.ctxPointer;
        }

        public static long getPointer(NativeLaunchExternalLinkCallback obj) {
            return obj.pointer;
        }

        @Override
        public boolean equals(Object obj) {
            if (!(obj instanceof NativeLaunchExternalLinkCallback)) {
                return false;
            }
            NativeLaunchExternalLinkCallback casted_obj = (NativeLaunchExternalLinkCallback) obj;
            return pointer == casted_obj.pointer && ctxPointer == casted_obj.ctxPointer;
        }

        @Override
        public int hashCode() {
            return Long.hashCode(pointer) ^ Long.hashCode(ctxPointer);
        }

        @Override
        public void onFinished(BillingStringResult result) {
            final byte[] l_result = AndroidBillingProtocol.serializeBillingStringResult(result);
            final RenderingThreadRunner l_mainThreadExecutor = new RenderingThreadRunner();
            l_mainThreadExecutor.run(new Runnable() {
                @Override
                public void run() {
                    LaunchExternalLinkCallback_onFinished(getPointer(NativeLaunchExternalLinkCallback.this),
                            getCtxPointer(NativeLaunchExternalLinkCallback.this), l_result);
                }
            });
        }
    }

    /**
     * The listener wrappers call these public serializers. Each one delegates to a private
     * converter that fills a new MemoryOutputStream and returns its bytes.
     */
    public static byte[] serializeBillingPaymentResult(BillingPaymentResult obj) {
        return convert_BillingPaymentResult_To_ByteArray(obj);
    }

    /**
     * Entry point called from native code. Like every handle-based call except getImplementation,
     * it indexes implementations without a range check. The handle must therefore come from link
     * and must not have been unlinked; an empty slot makes the method call throw
     * NullPointerException.
     */
    public static void acknowledgePayment(int obj_handle, String transactionId, long pointer, long ctxPointer) {
        final NativeBillingCommonHandler l_onFinished = new NativeBillingCommonHandler(pointer, ctxPointer);
        implementations.get(obj_handle).acknowledgePayment(transactionId, l_onFinished);
    }

    public static byte[] serializeBillingPaymentsRestoreResult(BillingPaymentsRestoreResult obj) {
        return convert_BillingPaymentsRestoreResult_To_ByteArray(obj);
    }

    /**
     * The outcome reaches RefundRequestListener_onFinished with the pointer pair given here.
     */
    public static void beginRefundProcess(int obj_handle, String productId, long pointer, long ctxPointer) {
        final NativeRefundRequestListener l_onFinished = new NativeRefundRequestListener(pointer, ctxPointer);
        implementations.get(obj_handle).beginRefundProcess(productId, l_onFinished);
    }

    public static byte[] serializeBillingProductDetailsMapResult(BillingProductDetailsMapResult obj) {
        return convert_BillingProductDetailsMapResult_To_ByteArray(obj);
    }

    /**
     * program arrives as a flag followed by an ordinal. If the array cannot be decoded, the
     * failure is reported and null is used. That null is still passed to the implementation,
     * together with extraParameters as received.
     */
    public static void checkIfExternalLinkCanBeOpenedManually(int obj_handle, final byte[] program, String extraParameters,
                                                              long pointer, long ctxPointer) {
        final ExternalBillingProgram l_program = convert_ByteArray_To_ExternalBillingProgram(program);
        final NativeLaunchExternalLinkCallback l_onFinished = new NativeLaunchExternalLinkCallback(pointer, ctxPointer);
        implementations.get(obj_handle).checkIfExternalLinkCanBeOpenedManually(l_program, extraParameters, l_onFinished);
    }

    /**
     * Decodes program the same way, and reports eligibility through
     * EligibilityForExternalBillingProgramCallback_onFinished.
     */
    public static void checkIfUserIsEligibleForExternalBillingProgram(int obj_handle, final byte[] program, long pointer,
                                                                      long ctxPointer) {
        final ExternalBillingProgram l_program = convert_ByteArray_To_ExternalBillingProgram(program);
        final NativeEligibilityForExternalBillingProgramCallback l_onFinished =
                new NativeEligibilityForExternalBillingProgramCallback(pointer, ctxPointer);
        implementations.get(obj_handle).checkIfUserIsEligibleForExternalBillingProgram(l_program, l_onFinished);
    }

    /**
     * Uses the same handler type as acknowledgePayment, so native code receives an identical
     * BillingResult layout from either call.
     */
    public static void completePayment(int obj_handle, String purchaseToken, long pointer, long ctxPointer) {
        final NativeBillingCommonHandler l_onFinished = new NativeBillingCommonHandler(pointer, ctxPointer);
        implementations.get(obj_handle).completePayment(purchaseToken, l_onFinished);
    }

    /**
     * Each conversion creates its own stream, so serializations running at the same time share no
     * buffer.
     */
    private static byte[] convert_BillingPaymentResult_To_ByteArray(BillingPaymentResult obj) {
        final MemoryOutputStream mos = new MemoryOutputStream();
        writeBillingPaymentResult(obj, mos);
        return mos.getByteArray();
    }

    private static byte[] convert_BillingPaymentsRestoreResult_To_ByteArray(BillingPaymentsRestoreResult obj) {
        final MemoryOutputStream mos = new MemoryOutputStream();
        writeBillingPaymentsRestoreResult(obj, mos);
        return mos.getByteArray();
    }

    private static byte[] convert_BillingProductDetailsMapResult_To_ByteArray(BillingProductDetailsMapResult obj) {
        final MemoryOutputStream mos = new MemoryOutputStream();
        writeBillingProductDetailsMapResult(obj, mos);
        return mos.getByteArray();
    }

    private static byte[] convert_BillingProductDetailsResult_To_ByteArray(BillingProductDetailsResult obj) {
        final MemoryOutputStream mos = new MemoryOutputStream();
        writeBillingProductDetailsResult(obj, mos);
        return mos.getByteArray();
    }

    private static byte[] convert_BillingPurchasesInfoResult_To_ByteArray(BillingPurchasesInfoResult obj) {
        final MemoryOutputStream mos = new MemoryOutputStream();
        writeBillingPurchasesInfoResult(obj, mos);
        return mos.getByteArray();
    }

    private static byte[] convert_BillingResult_To_ByteArray(BillingResult obj) {
        final MemoryOutputStream mos = new MemoryOutputStream();
        writeBillingResult(obj, mos);
        return mos.getByteArray();
    }

    private static byte[] convert_BillingStringResult_To_ByteArray(BillingStringResult obj) {
        final MemoryOutputStream mos = new MemoryOutputStream();
        writeBillingStringResult(obj, mos);
        return mos.getByteArray();
    }

    /**
     * try-with-resources closes the stream on every path. Only IOException is caught, for example
     * when the array is too short to hold the flag and the int. In that case the error is reported
     * and null is returned, which the caller cannot tell apart from an encoded null. An ordinal
     * outside values() is not an IOException and leaves as ArrayIndexOutOfBoundsException.
     */
    private static ExternalBillingProgram convert_ByteArray_To_ExternalBillingProgram(final byte[] obj) {
        try (DataInputStream dis =
                     new DataInputStream(new ByteArrayInputStream(obj))) {

            return readExternalBillingProgram(dis);
        } catch (IOException ex) {
            ExceptionReporter.report(ex);
            return null;
        }
    }

    /**
     * Uses the same flag-then-ordinal decoding. It is called only by the per-handle initialize for
     * its info argument.
     */
    private static StoreKitVersion convert_ByteArray_To_StoreKitVersion(final byte[] obj) {
        try (DataInputStream dis =
                     new DataInputStream(new ByteArrayInputStream(obj))) {

            return readStoreKitVersion(dis);
        } catch (IOException ex) {
            ExceptionReporter.report(ex);
            return null;
        }
    }

    /**
     * Uses the same decoding as above. It is called only by updateSubscription for prorationMode.
     */
    private static SubscriptionProrationMode convert_ByteArray_To_SubscriptionProrationMode(final byte[] obj) {
        try (DataInputStream dis =
                     new DataInputStream(new ByteArrayInputStream(obj))) {

            return readSubscriptionProrationMode(dis);
        } catch (IOException ex) {
            ExceptionReporter.report(ex);
            return null;
        }
    }

    /**
     * The list's null flag and count are written first, so an empty list (false, 0) stays
     * distinguishable from a null list (a single true).
     */
    private static byte[] convert_ListOfPurchaseInfos_To_ByteArray(List<PurchaseInfo> obj) {
        final MemoryOutputStream mos = new MemoryOutputStream();
        writeListOfPurchaseInfos(obj, mos);
        return mos.getByteArray();
    }

    /**
     * The program is decoded as in the other external-program calls, and the outcome returns
     * through ExternalTransactionTokenCallback_onFinished.
     */
    public static void createTransactionTokenForExternalBillingProgram(int obj_handle, final byte[] program,
                                                                       long pointer, long ctxPointer) {
        final ExternalBillingProgram l_program = convert_ByteArray_To_ExternalBillingProgram(program);
        final NativeExternalTransactionTokenCallback l_onFinished = new NativeExternalTransactionTokenCallback(pointer, ctxPointer);
        implementations.get(obj_handle).createTransactionTokenForExternalBillingProgram(l_program, l_onFinished);
    }

    public static byte[] serializeBillingProductDetailsResult(BillingProductDetailsResult obj) {
        return convert_BillingProductDetailsResult_To_ByteArray(obj);
    }

    public static byte[] serializeBillingPurchasesInfoResult(BillingPurchasesInfoResult obj) {
        return convert_BillingPurchasesInfoResult_To_ByteArray(obj);
    }

    public static byte[] serializeBillingResult(BillingResult obj) {
        return convert_BillingResult_To_ByteArray(obj);
    }

    /**
     * Synchronous. The formatted string goes straight back to native code with no listener and no
     * serialization. microsec, currencyCode and currencySign are passed through unchanged.
     */
    public static String formatPrice(int obj_handle, long microsec, String currencyCode, String currencySign) {
        return implementations.get(obj_handle).formatPrice(microsec, currencyCode, currencySign);
    }

    public static byte[] serializeBillingStringResult(BillingStringResult obj) {
        return convert_BillingStringResult_To_ByteArray(obj);
    }

    /**
     * productIds is turned into a String array by ObjectMapper before the call, and timestamp
     * passes through unchanged.
     */
    public static void getActiveSubscriptions(int obj_handle, long timestamp, byte[] productIds, long pointer,
                                              long ctxPointer) {
        final String[] l_productIds = ObjectMapper.convert_ByteArray_To_StringArray(productIds);
        final NativeActiveSubscriptionsListener l_onFinished = new NativeActiveSubscriptionsListener(pointer, ctxPointer);
        implementations.get(obj_handle).getActiveSubscriptions(timestamp, l_productIds, l_onFinished);
    }

    /**
     * The only lookup that range-checks. An out-of-range handle is logged and yields null. An
     * in-range slot emptied by unlink also yields null, but without a log entry.
     */
    public static BillingProtocol getImplementation(int handle) {
        if (handle < 0 || handle >= implementations.size()) {
            Logger.error(MethodNames.format(handle, "Invalid handle: "));
            return null;
        }

        return implementations.get(handle);
    }

    /**
     * productIds is decoded by ObjectMapper as in getActiveSubscriptions. The list of details
     * arrives at ProductsDetailsListener_onFinished.
     */
    public static void getProductsDetails(int obj_handle, byte[] productIds, long pointer, long ctxPointer) {
        final String[] l_productIds = ObjectMapper.convert_ByteArray_To_StringArray(productIds);
        final NativeProductsDetailsListener l_onFinished = new NativeProductsDetailsListener(pointer, ctxPointer);
        implementations.get(obj_handle).getProductsDetails(l_productIds, l_onFinished);
    }

    /**
     * Takes a raw List, so the compiler does not check element types. writeListOfPurchaseInfos
     * reads each element as PurchaseInfo, and any other element type fails there with
     * ClassCastException.
     */
    public static byte[] serializePurchaseInfoList(List obj) {
        return convert_ListOfPurchaseInfos_To_ByteArray(obj);
    }

    /**
     * Per-handle initialization, separate from the Supplier overload below. It decodes info as a
     * StoreKitVersion, which is null if decoding fails, and reports through
     * InnerInitializationListener_onFinished. The handle must already be linked.
     */
    public static void initialize(int obj_handle, byte[] info, long pointer, long ctxPointer) {
        final StoreKitVersion l_info = convert_ByteArray_To_StoreKitVersion(info);
        final NativeInnerInitializationListener l_onFinished = new NativeInnerInitializationListener(pointer, ctxPointer);
        implementations.get(obj_handle).initialize(l_info, l_onFinished);
    }

    /**
     * Installs the factory used by link. Replacing it later affects only slots that link fills
     * afterwards; existing handles keep their implementations.
     */
    public static void initialize(Supplier handler) {
        AndroidBillingProtocol.implementationSupplier = handler;
    }

    /**
     * Synchronous query. The boolean returns directly to native code.
     */
    public static boolean isRestorePaymentsAvailable(int obj_handle) {
        return implementations.get(obj_handle).isRestorePaymentsAvailable();
    }

    /**
     * extraParameters passes through unchanged. The reply shares
     * LaunchExternalLinkCallback_onFinished with checkIfExternalLinkCanBeOpenedManually.
     */
    public static void launchExternalLinkAutomatically(int obj_handle, final byte[] program, String extraParameters,
                                                       long pointer, long ctxPointer) {
        final ExternalBillingProgram l_program = convert_ByteArray_To_ExternalBillingProgram(program);
        final NativeLaunchExternalLinkCallback l_onFinished = new NativeLaunchExternalLinkCallback(pointer, ctxPointer);
        implementations.get(obj_handle).launchExternalLinkAutomatically(l_program, extraParameters,
                l_onFinished);
    }

    /**
     * Reuses the first free slot if there is one, otherwise appends. Example: with [A, null, C],
     * indexOf finds 1, that slot is filled, and 1 is returned. With [A, B], there is no null, so
     * size 2 is captured, the new entry lands at index 2, and 2 is returned.
     */
    public static int link() {
        synchronized (implementations) {
            int index = implementations.indexOf(null);
            if (index < 0) {
                // Size is read before add because after add it would be one past the new entry's
                // index.
                int size = implementations.size();
                // If the supplier returns null, the new slot is itself null, and the next link will
                // find it as free and overwrite it.
                implementations.add(implementationSupplier.get());
                return size;
            }

            implementations.set(index, implementationSupplier.get());
            return index;
        }
    }

    /**
     * Payment progress comes back through NativePaymentListener.onPaymentUpdated. productId and
     * offer pass through unchanged.
     */
    public static void makePayment(int obj_handle, String productId, String offer, long pointer, long ctxPointer) {
        final NativePaymentListener l_onFinished = new NativePaymentListener(pointer, ctxPointer);
        implementations.get(obj_handle).makePayment(productId, offer, l_onFinished);
    }

    /**
     * Reads the enum layout that the write methods produce: a boolean flag, then an int used as an
     * index into values(). Example: false followed by 2 selects the third declared constant.
     * Reordering the constants of ExternalBillingProgram changes which constant each number
     * selects.
     */
    private static ExternalBillingProgram readExternalBillingProgram(DataInputStream dis) throws IOException {
        // A leading true marks a null value
        if (dis.readBoolean()) {
            return null;
        }
        return ExternalBillingProgram.values()[dis.readInt()];
    }

    /**
     * Uses the same flag-and-ordinal layout, indexing StoreKitVersion.values().
     */
    private static StoreKitVersion readStoreKitVersion(DataInputStream dis) throws IOException {
        if (dis.readBoolean()) {
            return null;
        }
        return StoreKitVersion.values()[dis.readInt()];
    }

    /**
     * Uses the same flag-and-ordinal layout, indexing SubscriptionProrationMode.values().
     */
    private static SubscriptionProrationMode readSubscriptionProrationMode(DataInputStream dis) throws IOException {
        if (dis.readBoolean()) {
            return null;
        }
        return SubscriptionProrationMode.values()[dis.readInt()];
    }

    /**
     * Builds a new wrapper instead of looking up the registered one, so removal finds the listener
     * by its pointer pair through equals and hashCode.
     */
    public static void removePendingPurchaseStatusListener(int obj_handle, long pointer, long ctxPointer) {
        final NativePendingPurchasesStatusListener l_listener = new NativePendingPurchasesStatusListener(pointer, ctxPointer);
        implementations.get(obj_handle).removePendingPurchaseStatusListener(l_listener);
    }

    /**
     * The location string comes back as a BillingStringResult through
     * BillingLocationCallback_onFinished.
     */
    public static void requestBillingLocation(int obj_handle, long pointer, long ctxPointer) {
        final NativeBillingLocationCallback l_onFinished = new NativeBillingLocationCallback(pointer, ctxPointer);
        implementations.get(obj_handle).requestBillingLocation(l_onFinished);
    }

    /**
     * This entry point names its handle parameter handle rather than obj_handle, but indexes
     * implementations in the same unchecked way.
     */
    public static void requestMicrosoftStoreIdKey(int handle, String productId,
                                                  String applicationTicket,  long pointer, long ctxPointer) {
        final NativeMicrosoftStoreIdKeyRequestHandler l_callback =
                new NativeMicrosoftStoreIdKeyRequestHandler(pointer, ctxPointer);
        implementations.get(handle).requestMicrosoftStoreIdKey(productId, applicationTicket, l_callback);
    }

    /**
     * The result is delivered through NativeNotValidatedPurchasesListener.
     */
    public static void requestNotValidatedPurchases(int obj_handle, long pointer, long ctxPointer) {
        final NativeNotValidatedPurchasesListener l_onFinished = new NativeNotValidatedPurchasesListener(pointer, ctxPointer);
        implementations.get(obj_handle).requestNotValidatedPurchases(l_onFinished);
    }

    /**
     * Uses the same listener type as requestNotValidatedPurchases, so the reply layout is
     * identical.
     */
    public static void requestNotValidatedPurchasesForPayment(int obj_handle, long pointer, long ctxPointer) {
        final NativeNotValidatedPurchasesListener l_onFinished = new NativeNotValidatedPurchasesListener(pointer, ctxPointer);
        implementations.get(obj_handle).requestNotValidatedPurchasesForPayment(l_onFinished);
    }

    /**
     * The restore result is written as receipt, transaction id and error before it reaches
     * PaymentsRestoreListener_onFinished.
     */
    public static void restorePayments(int obj_handle, long pointer, long ctxPointer) {
        final NativePaymentsRestoreListener l_onFinished = new NativePaymentsRestoreListener(pointer, ctxPointer);
        implementations.get(obj_handle).restorePayments(l_onFinished);
    }

    /**
     * Each call creates a new wrapper. Registering the same pointer pair twice produces equal
     * wrappers, and the implementation decides what a duplicate means.
     */
    public static void setPendingPurchaseStatusListener(int obj_handle, long pointer, long ctxPointer) {
        final NativePendingPurchasesStatusListener l_listener = new NativePendingPurchasesStatusListener(pointer, ctxPointer);
        implementations.get(obj_handle).setPendingPurchaseStatusListener(l_listener);
    }

    /**
     * The outcome is a plain BillingResult delivered through OpenUrlListener_onFinished.
     */
    public static void startWebCheckout(int obj_handle, String productId, long pointer, long ctxPointer) {
        final NativeOpenUrlListener l_onFinished = new NativeOpenUrlListener(pointer, ctxPointer);
        implementations.get(obj_handle).startWebCheckout(productId, l_onFinished);
    }

    /**
     * prorationMode is decoded from its byte form, and is null on failure. oldProductId,
     * newProductId and offer pass through unchanged. The outcome arrives the same way as a
     * purchase, through NativePaymentListener.onPaymentUpdated.
     */
    public static void updateSubscription(int obj_handle, String oldProductId, String newProductId,
                                          final byte[] prorationMode, String offer, long pointer,
                                          long ctxPointer) {
        final SubscriptionProrationMode l_prorationMode = convert_ByteArray_To_SubscriptionProrationMode(prorationMode);
        final NativePaymentListener l_onFinished = new NativePaymentListener(pointer, ctxPointer);
        implementations.get(obj_handle).updateSubscription(oldProductId, newProductId, l_prorationMode,
                offer, l_onFinished);
    }

    /**
     * Writes the false flag, the message string, and then the code with its own flag. Example: an
     * error with a message and a code of ordinal 3 becomes false, the message, false, 3. A null
     * error is a single true.
     */
    private static void writeBillingError(BillingError obj, MemoryOutputStream mos) {
        // Every value is preceded by a null flag
        if (obj == null) {
            mos.writeBoolean(true);
            return;
        }
        mos.writeBoolean(false);
        ObjectMapper.writeString(obj.getMessage(), mos);
        writeBillingErrorCode(obj.getCode(), mos);
    }

    /**
     * Encodes the code by ordinal, so decoding depends on BillingErrorCode keeping its declaration
     * order.
     */
    private static void writeBillingErrorCode(BillingErrorCode obj, MemoryOutputStream mos) {
        if (obj == null) {
            mos.writeBoolean(true);
            return;
        }
        mos.writeBoolean(false);
        mos.writeInt(obj.ordinal());
    }

    /**
     * Nothing tags the fields, so their order is the layout: operation, purchase info, transaction
     * id, product id, pending, item id, error. Inserting, dropping or reordering any write shifts
     * every later field for whoever decodes the bytes.
     */
    private static void writeBillingPaymentResult(BillingPaymentResult obj, MemoryOutputStream mos) {
        if (obj == null) {
            mos.writeBoolean(true);
            return;
        }
        mos.writeBoolean(false);
        writePaymentOperation(obj.getOperation(), mos);
        writePurchaseInfo(obj.getPurchaseInfo(), mos);
        ObjectMapper.writeString(obj.getTransactionId(), mos);
        ObjectMapper.writeString(obj.getProductId(), mos);
        // pending is written as a bare boolean with no null flag in front of it.
        mos.writeBoolean(obj.getPending());
        ObjectMapper.writeString(obj.getItemId(), mos);
        writeBillingError(obj.getError(), mos);
    }

    /**
     * Layout is flag, receipt string, transaction id string, then error.
     */
    private static void writeBillingPaymentsRestoreResult(BillingPaymentsRestoreResult obj, MemoryOutputStream mos) {
        if (obj == null) {
            mos.writeBoolean(true);
            return;
        }
        mos.writeBoolean(false);
        ObjectMapper.writeString(obj.getBase64Receipt(), mos);
        ObjectMapper.writeString(obj.getTransactionId(), mos);
        writeBillingError(obj.getError(), mos);
    }

    /**
     * Layout is flag, the map written by writeStringToProductDetailsMap, then error.
     */
    private static void writeBillingProductDetailsMapResult(BillingProductDetailsMapResult obj, MemoryOutputStream mos) {
        if (obj == null) {
            mos.writeBoolean(true);
            return;
        }
        mos.writeBoolean(false);
        writeStringToProductDetailsMap(obj.getProductDetailsMap(), mos);
        writeBillingError(obj.getError(), mos);
    }

    /**
     * Layout is flag, the flagged list of ProductDetails, then error.
     */
    private static void writeBillingProductDetailsResult(BillingProductDetailsResult obj, MemoryOutputStream mos) {
        if (obj == null) {
            mos.writeBoolean(true);
            return;
        }
        mos.writeBoolean(false);
        writeListOfProductDetailss(obj.getProductDetails(), mos);
        writeBillingError(obj.getError(), mos);
    }

    /**
     * Layout is flag, the flagged list of PurchaseInfo, then error.
     */
    private static void writeBillingPurchasesInfoResult(BillingPurchasesInfoResult obj, MemoryOutputStream mos) {
        if (obj == null) {
            mos.writeBoolean(true);
            return;
        }
        mos.writeBoolean(false);
        writeListOfPurchaseInfos(obj.getPurchasesInfo(), mos);
        writeBillingError(obj.getError(), mos);
    }

    /**
     * The smallest record: its own flag and then the error. A result whose error is null encodes
     * as false, true.
     */
    private static void writeBillingResult(BillingResult obj, MemoryOutputStream mos) {
        if (obj == null) {
            mos.writeBoolean(true);
            return;
        }
        mos.writeBoolean(false);
        writeBillingError(obj.getError(), mos);
    }

    /**
     * The result string is written before the error, matching the layout used by every
     * BillingStringResult listener.
     */
    private static void writeBillingStringResult(BillingStringResult obj, MemoryOutputStream mos) {
        if (obj == null) {
            mos.writeBoolean(true);
            return;
        }
        mos.writeBoolean(false);
        ObjectMapper.writeString(obj.getResultString(), mos);
        writeBillingError(obj.getError(), mos);
    }

    /**
     * Writes the flag, the count, and then each element with its own flag, so null entries inside
     * the list survive as single true flags. Example: [p, null] gives false, 2, p's record, then
     * true.
     */
    private static void writeListOfProductDetailss(List<ProductDetails> obj, MemoryOutputStream mos) {
        if (obj == null) {
            mos.writeBoolean(true);
            return;
        }
        mos.writeBoolean(false);
        // The size is read once and used for both the count and the loop bound. The written count
        // therefore matches the number of records, provided the list is not changed during the
        // call.
        int size = obj.size();
        mos.writeInt(size);
        for (int i = 0; i < size; i++) {
            writeProductDetails(obj.get(i), mos);
        }
    }

    /**
     * Uses the same flag, count and per-element layout as the ProductDetails list. It is used both
     * for results and for the bare pending-status list.
     */
    private static void writeListOfPurchaseInfos(List<PurchaseInfo> obj, MemoryOutputStream mos) {
        if (obj == null) {
            mos.writeBoolean(true);
            return;
        }
        mos.writeBoolean(false);
        int size = obj.size();
        mos.writeInt(size);
        for (int i = 0; i < size; i++) {
            writePurchaseInfo(obj.get(i), mos);
        }
    }

    /**
     * Encoded as a flag and then the ordinal, so decoding depends on PaymentOperation keeping its
     * declaration order.
     */
    private static void writePaymentOperation(PaymentOperation obj, MemoryOutputStream mos) {
        if (obj == null) {
            mos.writeBoolean(true);
            return;
        }
        mos.writeBoolean(false);
        mos.writeInt(obj.ordinal());
    }

    /**
     * Fixed order: two longs (price amount, price micros), seven strings (product id through
     * locale identifier), the int subscription length, three strings (period unit, data, extra),
     * and then the valid boolean. The longs, int and boolean carry no null flag.
     */
    private static void writeProductDetails(ProductDetails obj, MemoryOutputStream mos) {
        if (obj == null) {
            mos.writeBoolean(true);
            return;
        }
        mos.writeBoolean(false);
        mos.writeLong(obj.getPriceAmount());
        mos.writeLong(obj.getPriceMicros());
        ObjectMapper.writeString(obj.getProductId(), mos);
        ObjectMapper.writeString(obj.getTitle(), mos);
        ObjectMapper.writeString(obj.getProductDescription(), mos);
        ObjectMapper.writeString(obj.getType(), mos);
        ObjectMapper.writeString(obj.getPrice(), mos);
        ObjectMapper.writeString(obj.getPriceCurrencyCode(), mos);
        ObjectMapper.writeString(obj.getLocaleIdentifier(), mos);
        mos.writeInt(obj.getSubscriptionLength());
        ObjectMapper.writeString(obj.getSubscriptionPeriodUnit(), mos);
        ObjectMapper.writeString(obj.getData(), mos);
        ObjectMapper.writeString(obj.getExtra(), mos);
        mos.writeBoolean(obj.getValid());
    }

    /**
     * Fixed order: two strings, the pending boolean, three strings, the subscription boolean,
     * three strings, and then the owned boolean. The booleans have no null flag, and each string
     * is written through ObjectMapper.writeString.
     */
    private static void writePurchaseInfo(PurchaseInfo obj, MemoryOutputStream mos) {
        if (obj == null) {
            mos.writeBoolean(true);
            return;
        }
        mos.writeBoolean(false);
        ObjectMapper.writeString(obj.getProductId(), mos);
        ObjectMapper.writeString(obj.getExtra(), mos);
        mos.writeBoolean(obj.getPending());
        ObjectMapper.writeString(obj.getJson(), mos);
        ObjectMapper.writeString(obj.getOrderId(), mos);
        ObjectMapper.writeString(obj.getTransactionId(), mos);
        mos.writeBoolean(obj.getSubscription());
        ObjectMapper.writeString(obj.getPurchaseToken(), mos);
        ObjectMapper.writeString(obj.getYookassaShopId(), mos);
        ObjectMapper.writeString(obj.getItemId(), mos);
        mos.writeBoolean(obj.getOwned());
    }

    /**
     * The count comes from size() before iteration. Entries go out in the map's own iteration
     * order, each as a key string followed by a flagged ProductDetails. Example: a single entry
     * "a" to d gives false, 1, "a", d's record.
     */
    private static void writeStringToProductDetailsMap(Map<String, ProductDetails> obj, MemoryOutputStream mos) {
        if (obj == null) {
            mos.writeBoolean(true);
            return;
        }
        mos.writeBoolean(false);
        mos.writeInt(obj.size());
        for (Map.Entry<String, ProductDetails> entry : obj.entrySet()) {
            ObjectMapper.writeString(entry.getKey(), mos);
            writeProductDetails(entry.getValue(), mos);
        }
    }

    /**
     * Native receivers. Within this class they are called only from the Runnables built in the
     * Native* wrappers. Each receives the listener and context pointers exactly as stored, plus
     * the serialized payload.
     */
    public static native void ActiveSubscriptionsListener_onFinished(long listenerPointer, long contextPointer,
                                                                     byte[] result);

    /**
     * Receives the BillingResult bytes for both acknowledgePayment and completePayment.
     */
    public static native void BillingCommonHandler_onFinished(long handlerPointer, long contextPointer, byte[] result);

    public static native void BillingLocationCallback_onFinished(long callbackPointer, long contextPointer, byte[] result);

    public static native void EligibilityForExternalBillingProgramCallback_onFinished(long callbackPointer,
                                                                                      long contextPointer, byte[] result);

    public static native void ExternalTransactionTokenCallback_onFinished(long callbackPointer, long contextPointer,
                                                                          byte[] result);

    /**
     * Receives the outcome of the per-handle initialize, as BillingResult bytes.
     */
    public static native void InnerInitializationListener_onFinished(long listenerPointer, long contextPointer, byte[] result);

    public static native void LaunchExternalLinkCallback_onFinished(long callbackPointer, long contextPointer, byte[] result);

    public static native void MicrosoftStoreIdKeyRequestHandler_onFinished(long handlerPointer, long contextPointer,
                                                                           byte[] result);

    public static native void NotValidatedPurchasesListener_onFinished(long listenerPointer, long contextPointer,
                                                                       byte[] result);

    public static native void OpenUrlListener_onFinished(long listenerPointer, long contextPointer, byte[] result);

    /**
     * Named onPaymentUpdated to match PaymentListener. Its payload is a BillingPaymentResult
     * record.
     */
    public static native void PaymentListener_onPaymentUpdated(long listenerPointer, long contextPointer, byte[] result);

    public static native void PaymentsRestoreListener_onFinished(long listenerPointer, long contextPointer, byte[] result);

    /**
     * The payload is a bare flagged list of PurchaseInfo records, not a result record, so there is
     * no error slot.
     */
    public static native void PendingPurchasesStatusListener_onStatusUpdated(long listenerPointer, long contextPointer,
                                                                             byte[] purchaseList);

    /**
     * The payload is a BillingProductDetailsResult, meaning a flagged ProductDetails list followed
     * by the error.
     */
    public static native void ProductsDetailsListener_onFinished(long listenerPointer, long contextPointer, byte[] result);

    /**
     * Receives the refund outcome as BillingResult bytes.
     */
    public static native void RefundRequestListener_onFinished(long listenerPointer, long contextPointer, byte[] result);
}
