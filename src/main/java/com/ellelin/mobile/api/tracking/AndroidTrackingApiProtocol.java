/*
 * Lets native code drive TrackingApiProtocol objects through int handles. link takes an instance
 * from the supplier set by initialize and stores it in a shared list. The static shims look that
 * instance up by handle, decode byte-array arguments, and wrap the native call-back pointer pair
 * in a Native*Handler. Values cross the boundary as small byte arrays: a boolean null flag
 * followed, when the value is not null, by an int holding either the value or an enum ordinal.
 * Each Native*Handler serializes its results the same way and hands the matching native method to
 * a RenderingThreadRunner. initialize must run before the first link, because link calls the
 * supplier directly.
 */
package com.ellelin.mobile.api.tracking;

import com.ellelin.mobile.bridge.ObjectMapper;
import com.ellelin.mobile.utils.MemoryOutputStream;
import com.ellelin.mobile.utils.RenderingThreadRunner;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.util.List;

import unnamed.ErrorLogger;
import unnamed.ExceptionReporter;
import unnamed.ListFactory;

/**
 * Bridges native calls to {@link TrackingApiProtocol} implementations, which are addressed
 * by integer handles.
 */

public final class AndroidTrackingApiProtocol extends ObjectMapper {

    /** Container for an 'Android implementation' proxy instance */
    static private List<TrackingApiProtocol> implementations = ListFactory.newList();

    /**
     * Set by initialize and null until then; link calling get on it before that throws a
     * NullPointerException.
     */
    private static Supplier implementationSupplier;

    /**
     * Factory for new implementations, called once per link.
     */
    public static interface Supplier {
        TrackingApiProtocol get();
    }

    /**
     * Replaces any earlier supplier; only handles linked afterwards use the new one, and existing
     * slots keep their instances.
     */
    public static void initialize(Supplier implementationSupplier) {
        AndroidTrackingApiProtocol.implementationSupplier = implementationSupplier;
    }

    // region Proxied Calls
    /** Adds an implementation proxy and returns a handle to track it */
    static public int link() {
        // The list lock keeps two linking threads from finding the same free slot or interleaving
        // the add and set.
        synchronized (implementations) {
            // Reuses the lowest unlinked slot first. With slots [A, null, C] the new instance goes
            // to index 1 and 1 is returned; with no null slot it is appended, and the old size
            // becomes its handle.
            int i = implementations.indexOf(null);
            if (i < 0) {
                int result = implementations.size();
                implementations.add(implementationSupplier.get());
                return result;
            } else {
                implementations.set(i, implementationSupplier.get());
                return i;
            }
        }
    }

    /** Returns the proxy via a handle */
    static public TrackingApiProtocol getImplementation(int handle) {
        // Only the range is checked, so a slot cleared by unlink still yields null here without a
        // log entry.
        if (handle < 0 || handle >= implementations.size()) {
            // Logs and returns null instead of throwing, so callers must check the result.
            ErrorLogger.log("Invalid handle: " + handle);
            return null;
        }

        return implementations.get(handle);
    }

    /** Removes the proxy implementation via a handle */
    static public void unlink(int handle) {
        // An out-of-range handle is logged and ignored, so unlinking twice or with a bad handle
        // changes nothing.
        if (handle < 0 || handle >= implementations.size()) {
            ErrorLogger.log("Invalid handle: " + handle);
            return;
        }

        // The slot is cleared rather than removed, so other handles keep their index and link can
        // reuse this one.
        implementations.set(handle, null);
    }

    /** Shim function for bridges to checkAgeRangeAvailability() */
    static public void checkAgeRangeAvailability(int handle, long pointer, long ctxPointer) {
        // The handler keeps both native pointers so the result can be routed back to the native
        // caller that asked for it.
        AgeRangeAvailabilityHandler l_listener = new NativeAgeRangeAvailabilityHandler(pointer, ctxPointer);
        implementations.get(handle).checkAgeRangeAvailability(l_listener);
    }

    /** Shim function for requestAgeRange() */
    static public void requestAgeRange(
            int handle,
            byte[] minAge,
            byte[] maxAge,
            byte[] ageThreshold,
            int timeoutMs,
            long handlerPointer,
            long handlerCTXPointer) {
        // Each age argument arrives serialized, and decodes to null when its null flag is set or
        // when its bytes cannot be read.
        Integer p_minAge = convert_ByteArray_To_Integer(minAge);
        Integer p_maxAge = convert_ByteArray_To_Integer(maxAge);
        Integer p_ageThreshold = convert_ByteArray_To_Integer(ageThreshold);
        RequestAgeRangeHandler l_handler = new NativeRequestAgeRangeHandler(handlerPointer, handlerCTXPointer);
        // timeoutMs is passed through unchanged; the implementation decides what zero or a
        // negative value means.
        implementations.get(handle).requestAgeRange(p_minAge, p_maxAge, p_ageThreshold, timeoutMs, l_handler);
    }

    /**  Returns the serialized AuthorizationStatus of the implementation */
    static public byte[] getTrackingAuthorizationStatus(int handle)
    {
        AuthorizationStatus status = implementations.get(handle).getTrackingAuthorizationStatus();
        // Serialized as flag plus ordinal, so native code must use the same constant order as the
        // Java enum.
        return convert_AuthorizationStatus_To_ByteArray(status);
    }

    /** Shim for showTrackingConsentDialogWithCompletionHandler() */
    static public void showTrackingConsentDialogWithCompletionHandler(int handle, long handlerPointer, long handlerCTXPointer) {
        // The listener is created on every call; whether it is ever invoked depends entirely on
        // the implementation.
        ConsentDialogCompletionHandler l_listener = new NativeConsentDialogCompletionHandler(handlerPointer, handlerCTXPointer);
        implementations.get(handle).showTrackingConsentDialogWithCompletionHandler(l_listener);
    }

    /** Shim for updateConversionValueClick() */
    static public void updateConversionValueClick(int handle, byte[] value, byte[] coarseValue, boolean lockWindow, long handlerPointer, long handlerCTXPointer) {
        Integer p_value = convert_ByteArray_To_Integer(value);
        // Decoded from flag plus ordinal into the CoarseValue constant at that position in
        // values().
        CoarseValue p_coarseValue = convert_ByteArray_To_CoarseValue(coarseValue);
        UpdateConversionCompletionHandler l_listener = new NativeUpdateConversionCompletionHandler(handlerPointer, handlerCTXPointer);
        implementations.get(handle).updateConversionValueClick(p_value, p_coarseValue, lockWindow, l_listener);
    }

    /** Shim for updateConversionValueClick() */
    static public void updateConversionValueClick(int handle, byte[] value, long handlerPointer, long handlerCTXPointer) {
        // This overload carries only the value and the call-back pointers, with no coarse value or
        // lock flag.
        Integer p_value = convert_ByteArray_To_Integer(value);
        UpdateConversionCompletionHandler l_listener = new NativeUpdateConversionCompletionHandler(handlerPointer, handlerCTXPointer);
        implementations.get(handle).updateConversionValueClick(p_value, l_listener);
    }
    // endregion

    // region Internal Converters
    static private byte[] convert_AgeRangeError_To_ByteArray(AgeRangeError param) {
        // Each to-ByteArray converter writes into a new stream, so the returned arrays never share
        // bytes between calls.
        MemoryOutputStream l_stream = new MemoryOutputStream();
        writeAgeRangeError(param, l_stream);
        return l_stream.getByteArray();
    }

    static private byte[] convert_AgeRangeResponseType_To_ByteArray(AgeRangeResponseType param) {
        MemoryOutputStream l_stream = new MemoryOutputStream();
        writeAgeRangeResponseType(param, l_stream);
        return l_stream.getByteArray();
    }

    static private byte[] convert_AuthorizationStatus_To_ByteArray(AuthorizationStatus param) {
        MemoryOutputStream l_stream = new MemoryOutputStream();
        writeAuthorizationStatus(param, l_stream);
        return l_stream.getByteArray();
    }

    static private CoarseValue convert_ByteArray_To_CoarseValue(byte[] param) {
        // A truncated array makes readBoolean or readInt throw EOFException, an IOException, which
        // is reported and turned into null; try-with-resources closes the stream on both paths.
        try (DataInputStream l_stream = new DataInputStream(new ByteArrayInputStream(param))) {
            return readCoarseValue(l_stream);
        } catch (IOException e) {
            ExceptionReporter.report(e);
            return null;
        }
    }

    static private byte[] convert_Integer_To_ByteArray(Integer param) {
        MemoryOutputStream l_stream = new MemoryOutputStream();
        writeInteger(param, l_stream);
        return l_stream.getByteArray();
    }

    static private Integer convert_ByteArray_To_Integer(byte[] param) {
        try (DataInputStream l_stream = new DataInputStream(new ByteArrayInputStream(param))) {
            // Mirrors writeInteger: for 18 the reader expects a false flag followed by the int 18,
            // while a true flag returns null without reading any further.
            return readInteger(l_stream);
        } catch (IOException e) {
            ExceptionReporter.report(e);
            return null;
        }
    }

    static private byte[] convert_UpdateConversionErrorTypes_To_ByteArray(UpdateConversionErrorTypes param) {
        MemoryOutputStream l_stream = new MemoryOutputStream();
        writeUpdateConversionErrorTypes(param, l_stream);
        return l_stream.getByteArray();
    }
    // endregion

    // region Internal Read/Write Methods
    static private void writeAgeRangeError(AgeRangeError p_type, MemoryOutputStream p_stream) {
        // Layout shared by every writer here: true alone for null, otherwise false followed by the
        // ordinal. Reordering the enum's constants therefore changes what native code receives.
        if (p_type == null) { p_stream.writeBoolean(true); }
        else { p_stream.writeBoolean(false); p_stream.writeInt(p_type.ordinal()); }
    }

    static private void writeAgeRangeResponseType(AgeRangeResponseType p_type, MemoryOutputStream p_stream) {
        if (p_type == null) { p_stream.writeBoolean(true); }
        else { p_stream.writeBoolean(false); p_stream.writeInt(p_type.ordinal()); }
    }

    static private void writeAuthorizationStatus(AuthorizationStatus p_type, MemoryOutputStream p_stream) {
        if (p_type == null) { p_stream.writeBoolean(true); }
        else { p_stream.writeBoolean(false); p_stream.writeInt(p_type.ordinal()); }
    }

    static private CoarseValue readCoarseValue(DataInputStream p_stream) throws IOException {
        if (p_stream.readBoolean()) { return null; }
        // The ordinal indexes values(), so it must match the declaration order used on the sending
        // side.
        return CoarseValue.values()[p_stream.readInt()];
    }

    static private void writeInteger(Integer x_type, MemoryOutputStream p_stream) {
        // Writes the value itself rather than an ordinal; unboxing happens only in the non-null
        // branch, so null never throws here.
        if (x_type == null) { p_stream.writeBoolean(true); }
        else { p_stream.writeBoolean(false); p_stream.writeInt(x_type); }
    }

    static private void writeUpdateConversionErrorTypes(UpdateConversionErrorTypes p_type, MemoryOutputStream p_stream) {
        if (p_type == null) { p_stream.writeBoolean(true); }
        else { p_stream.writeBoolean(false); p_stream.writeInt(p_type.ordinal()); }
    }
    // endregion

    // region Native Methods
    /** Native handler for {@link AgeRangeAvailabilityHandler#onSuccess} */
    static public native void AgeRangeAvailabilityHandler_onSuccess(long pointer, long ctxPointer, boolean isAgeRangeAvailable);

    /** Native handler for {@link AgeRangeAvailabilityHandler#onFailure} */
    static public native void AgeRangeAvailabilityHandler_onFailure(long pointer, long ctxPointer, byte[] error, String errorMessage);

    /** Native handler for {@link ConsentDialogCompletionHandler#handleTrackingConsentDialog} */
    static public native void ConsentDialogCompletionHandler_handleTrackingConsentDialog(long pointer, long ctxPointer);

    /** Native handler for {@link RequestAgeRangeHandler#onSuccess} */
    static public native void RequestAgeRangeHandler_onSuccess(long pointer, long ctxPointer, byte[] responseType, byte[] ageLower, byte[] ageUpper, String newSignalsStatus);

    /** Native handler for {@link RequestAgeRangeHandler#onFailure} */
    static public native void RequestAgeRangeHandler_onFailure(long pointer, long ctxPointer, byte[] error, String errorMessage);

    /** Native handler for {@link UpdateConversionCompletionHandler#onSuccess} */
    static public native void UpdateConversionCompletionHandler_onSuccess(long pointer, long ctxPointer);

    /** Native handler for {@link UpdateConversionCompletionHandler#onFailure} */
    static public native void UpdateConversionCompletionHandler_onFailure(long pointer, long ctxPointer, byte[] errorType, String errorMessage);
    // endregion

    // region Native Classes
    /**
     * Implementation of {@link AgeRangeAvailabilityHandler} forwarded to the proxied native call-back method
     */
    static public class NativeAgeRangeAvailabilityHandler implements AgeRangeAvailabilityHandler {
        /**
         * Opaque values that are only stored and passed back to native code; equality and hashing
         * of the handler rest on this pair.
         */
        private final long pointer;
        private final long ctxPointer;

        public NativeAgeRangeAvailabilityHandler(long pointer, long ctxPointer) {
            this.pointer = pointer;
            this.ctxPointer = ctxPointer;
        }

        /**
         * Two handlers that wrap the same pointer pair are equal, even when they were created by
         * different shim calls.
         */
        public boolean equals(Object rhs) {
            if (rhs instanceof NativeAgeRangeAvailabilityHandler) {
                NativeAgeRangeAvailabilityHandler c_rhs = (NativeAgeRangeAvailabilityHandler) rhs;
                return pointer == c_rhs.pointer && ctxPointer == c_rhs.ctxPointer;
            } else {
                return false;
            }
        }

        public int hashCode() {
            // XOR of the two hashes; when pointer equals ctxPointer, the result is 0.
            return Long.hashCode(pointer) ^ Long.hashCode(ctxPointer);
        }

        @Override
        public void onSuccess(boolean isAgeRangeAvailable) {
            final boolean l_isAgeRangeAvailable = isAgeRangeAvailable;
            // The native call is not made on the calling thread but handed to a new
            // RenderingThreadRunner.
            new RenderingThreadRunner().run(new Runnable() {
                @Override
                public void run() {
                    AgeRangeAvailabilityHandler_onSuccess(
                        NativeAgeRangeAvailabilityHandler.this.pointer,
                        NativeAgeRangeAvailabilityHandler.this.ctxPointer,
                        l_isAgeRangeAvailable);
                }
            });
        }

        @Override
        public void onFailure(AgeRangeError error, String errorMessage) {
            // The error is serialized on the calling thread before posting, so the runnable only
            // carries bytes and the message.
            final byte[] l_error = convert_AgeRangeError_To_ByteArray(error);
            new RenderingThreadRunner().run(new Runnable() {
                @Override
                public void run() {
                    AgeRangeAvailabilityHandler_onFailure(
                        NativeAgeRangeAvailabilityHandler.this.pointer,
                        NativeAgeRangeAvailabilityHandler.this.ctxPointer,
                        l_error,
                        errorMessage);
                }
            });
        }
    }

    /**
     * Implementation of {@link ConsentDialogCompletionHandler} forwarded to the proxied native call-back method
     */
    static public class NativeConsentDialogCompletionHandler implements ConsentDialogCompletionHandler {
        private final long pointer;
        private final long ctxPointer;

        public NativeConsentDialogCompletionHandler(long pointer, long ctxPointer) {
            this.pointer = pointer;
            this.ctxPointer = ctxPointer;
        }

        public boolean equals(Object rhs) {
            if (rhs instanceof NativeConsentDialogCompletionHandler) {
                NativeConsentDialogCompletionHandler c_rhs = (NativeConsentDialogCompletionHandler) rhs;
                return pointer == c_rhs.pointer && ctxPointer == c_rhs.ctxPointer;
            } else {
                return false;
            }
        }

        public int hashCode() {
            return Long.hashCode(pointer) ^ Long.hashCode(ctxPointer);
        }

        @Override
        public void handleTrackingConsentDialog() {
            // Carries no data besides the pointer pair, so the call itself is the only signal that
            // the dialog finished.
            new RenderingThreadRunner().run(new Runnable() {
                @Override
                public void run() {
                    ConsentDialogCompletionHandler_handleTrackingConsentDialog(
                        NativeConsentDialogCompletionHandler.this.pointer,
                        NativeConsentDialogCompletionHandler.this.ctxPointer);
                }
            });
        }
    }

    /**
     * Implementation of {@link RequestAgeRangeHandler} forwarded to the proxied native call-back method
     */
    static public class NativeRequestAgeRangeHandler implements RequestAgeRangeHandler {
        private final long pointer;
        private final long ctxPointer;

        public NativeRequestAgeRangeHandler(long pointer, long ctxPointer) {
            this.pointer = pointer;
            this.ctxPointer = ctxPointer;
        }

        public boolean equals(Object rhs) {
            if (rhs instanceof NativeRequestAgeRangeHandler) {
                NativeRequestAgeRangeHandler c_rhs = (NativeRequestAgeRangeHandler) rhs;
                return pointer == c_rhs.pointer && ctxPointer == c_rhs.ctxPointer;
            } else {
                return false;
            }
        }

        public int hashCode() {
            return Long.hashCode(pointer) ^ Long.hashCode(ctxPointer);
        }

        @Override
        public void onSuccess(AgeRangeResponseType responseType, Integer ageLower, Integer ageUpper, String newSignalsStatus) {
            // All three values are serialized up front; a null ageLower or ageUpper becomes a lone
            // true flag, so native code can tell a missing bound from a real number.
            final byte[] l_responseType = convert_AgeRangeResponseType_To_ByteArray(responseType);
            final byte[] l_ageLower = convert_Integer_To_ByteArray(ageLower);
            final byte[] l_ageUpper = convert_Integer_To_ByteArray(ageUpper);
            new RenderingThreadRunner().run(new Runnable() {
                @Override
                public void run() {
                    // newSignalsStatus crosses as a plain String, with no null flag of its own.
                    RequestAgeRangeHandler_onSuccess(
                        NativeRequestAgeRangeHandler.this.pointer,
                        NativeRequestAgeRangeHandler.this.ctxPointer,
                        l_responseType,
                        l_ageLower,
                        l_ageUpper,
                        newSignalsStatus);
                }
            });
        }

        @Override
        public void onFailure(AgeRangeError error, String errorMessage) {
            // When AndroidTrackingApi's watchdog fires, its timeout error arrives here like any
            // other failure, encoded by ordinal.
            final byte[] l_error = convert_AgeRangeError_To_ByteArray(error);
            new RenderingThreadRunner().run(new Runnable() {
                @Override
                public void run() {
                    RequestAgeRangeHandler_onFailure(
                        NativeRequestAgeRangeHandler.this.pointer,
                        NativeRequestAgeRangeHandler.this.ctxPointer,
                        l_error,
                        errorMessage);
                }
            });
        }
    }

    /**
     * Implementation of {@link UpdateConversionCompletionHandler} forwarded to the proxied native call-back method
     */
    static public class NativeUpdateConversionCompletionHandler implements UpdateConversionCompletionHandler {
        private final long pointer;
        private final long ctxPointer;

        public NativeUpdateConversionCompletionHandler(long pointer, long ctxPointer) {
            this.pointer = pointer;
            this.ctxPointer = ctxPointer;
        }

        public boolean equals(Object rhs) {
            if (rhs instanceof NativeUpdateConversionCompletionHandler) {
                NativeUpdateConversionCompletionHandler c_rhs = (NativeUpdateConversionCompletionHandler) rhs;
                return pointer == c_rhs.pointer && ctxPointer == c_rhs.ctxPointer;
            } else {
                return false;
            }
        }

        public int hashCode() {
            return Long.hashCode(pointer) ^ Long.hashCode(ctxPointer);
        }

        @Override
        public void onSuccess() {
            // Carries no result data; only the pointer pair tells native code which update
            // finished.
            new RenderingThreadRunner().run(new Runnable() {
                @Override
                public void run() {
                    UpdateConversionCompletionHandler_onSuccess(
                        NativeUpdateConversionCompletionHandler.this.pointer,
                        NativeUpdateConversionCompletionHandler.this.ctxPointer);
                }
            });
        }

        @Override
        public void onFailure(UpdateConversionErrorTypes errorType, String errorMessage) {
            // Uses the same flag-plus-ordinal encoding as the age range errors; a null errorType
            // becomes a lone true flag.
            final byte[] l_errorType = convert_UpdateConversionErrorTypes_To_ByteArray(errorType);
            new RenderingThreadRunner().run(new Runnable() {
                @Override
                public void run() {
                    UpdateConversionCompletionHandler_onFailure(
                        NativeUpdateConversionCompletionHandler.this.pointer,
                        NativeUpdateConversionCompletionHandler.this.ctxPointer,
                        l_errorType,
                        errorMessage);
                }
            });
        }
    }
    // endregion
}
