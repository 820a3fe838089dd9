/*
 * Lets native code drive Java consent-management implementations through integer handles, and
 * carries their results back to native code. link asks the installed Supplier for a new
 * implementation and stores it in a shared static list, reusing the first slot that unlink
 * cleared. Each per-handle method indexes that list and forwards the call. Results go back through
 * Native* handler objects that hold the caller's two native pointers; they encode enums as byte
 * arrays and post the native call through RenderingThreadRunner. Enums cross the boundary as a
 * boolean null flag followed by an int ordinal. initialize must run before link, because link
 * calls the stored supplier.
 */
package com.ellelin.mobile.api.consentmanagement;

import com.ellelin.mobile.bridge.ObjectMapper;
import com.ellelin.mobile.utils.MemoryOutputStream;
import com.ellelin.mobile.utils.RenderingThreadRunner;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.util.List;

import unnamed.ErrorLogger;
import unnamed.ExceptionHandler;
import unnamed.ListFactory;
import unnamed.MethodNames;

public final class AndroidConsentManagementProtocol extends ObjectMapper {

    /**
     * Delegates to the private encoder: a null error becomes the true flag alone, otherwise the
     * false flag followed by the ordinal.
     */
    public static byte[] serializeConsentError(ConsentError consentError) {
        return convert_ConsentError_To_ByteArray(consentError);
    }

    public static byte[] serializeUserInteraction(UserInteraction userInteraction) {
        return convert_UserInteraction_To_ByteArray(userInteraction);
    }

    /**
     * pointer and ctxPointer come back unchanged from the handler that received the result, so
     * native code can find its pending callback; error holds the bytes produced by
     * serializeConsentError.
     */
    public static native void ConsentSetupHandler_onFailure(long nativePointer, long ctxPointer, byte[] error, String message);

    public static native void ConsentSetupHandler_onSuccess(long nativePointer, long ctxPointer, boolean shouldCollectConsent, boolean consentRequiredAtLocation, String appliedSettingId);

    public static native void OnConsentFormDismissedCallback_onConsentFormDismissed(long nativePointer, long ctxPointer, boolean shouldCollectConsent, String appliedSettingId, byte[] userInteraction);

    public interface Supplier {
        public ConsentManagementProtocol get();
    }
    /**
     * Set by initialize and read by link each time a new handle is created; it stays null until
     * initialize runs.
     */
    private static Supplier implementationSupplier;
    /**
     * The list index is the handle. Unlinked slots hold null rather than being removed, so the
     * handles of other entries keep their positions. link locks on this list while it picks a
     * slot.
     */
    private static List<ConsentManagementProtocol> implementations = ListFactory.newList();

    /**
     * Forwards setup or reset outcomes to native code identified by the pointer pair. equals and
     * hashCode use only the two pointers, so two wrappers around the same native callback compare
     * equal.
     */
    public static class NativeConsentSetupHandler implements ConsentSetupHandler {
        private final long pointer;
        private final long ctxPointer;

        public NativeConsentSetupHandler(long pointer, long ctxPointer) {
            this.pointer = pointer;
            this.ctxPointer = ctxPointer;
        }

        @Override
        public boolean equals(Object obj) {
            return obj instanceof NativeConsentSetupHandler && pointer == ((NativeConsentSetupHandler)obj).pointer && ctxPointer == ((NativeConsentSetupHandler)obj).ctxPointer;
        }

        @Override
        public int hashCode() {
            // XOR of both Long hashes, which stays consistent with equals because both depend only
            // on the two pointers.
            return Long.valueOf(pointer).hashCode() ^ Long.valueOf(ctxPointer).hashCode();
        }

        @Override
        public void onFailure(ConsentError consentError, String message) {
            // The error is encoded here on the calling thread, so the posted runnable captures
            // only the resulting bytes and the message.
            final byte[] errorData = serializeConsentError(consentError);

            // The native call is handed to RenderingThreadRunner instead of being made directly
            // from the caller's thread.
            new RenderingThreadRunner().run(new Runnable() {
                @Override
                public void run() {
                    ConsentSetupHandler_onFailure(pointer, ctxPointer, errorData, message);
                }
            });
        }

        @Override
        public void onSuccess(boolean shouldCollectConsent, boolean consentRequiredAtLocation, String appliedSettingId) {
            new RenderingThreadRunner().run(new Runnable() {
                @Override
                public void run() {
                    ConsentSetupHandler_onSuccess(pointer, ctxPointer, shouldCollectConsent, consentRequiredAtLocation, appliedSettingId);
                }
            });
        }

    }

    /**
     * Same pattern as NativeConsentSetupHandler, but for form dismissal.
     */
    public static class NativeOnConsentFormDismissedCallback implements OnConsentFormDismissedCallback {
        private final long pointer;
        private final long ctxPointer;

        public NativeOnConsentFormDismissedCallback(long pointer, long ctxPointer) {
            this.pointer = pointer;
            this.ctxPointer = ctxPointer;
        }

        @Override
        public boolean equals(Object obj) {
            return obj instanceof NativeOnConsentFormDismissedCallback && pointer == ((NativeOnConsentFormDismissedCallback)obj).pointer && ctxPointer == ((NativeOnConsentFormDismissedCallback)obj).ctxPointer;
        }

        @Override
        public int hashCode() {
            return Long.valueOf(pointer).hashCode() ^ Long.valueOf(ctxPointer).hashCode();
        }

        @Override
        public void onConsentFormDismissed(boolean shouldCollectConsent, String appliedSettingId, UserInteraction userInteraction) {
            // A null interaction encodes as the true flag alone, which the native side reads as no
            // interaction.
            final byte[] userInteractionData = serializeUserInteraction(userInteraction);

            new RenderingThreadRunner().run(new Runnable() {
                @Override
                public void run() {
                    OnConsentFormDismissedCallback_onConsentFormDismissed(pointer, ctxPointer, shouldCollectConsent, appliedSettingId, userInteractionData);
                }
            });
        }

    }

    /**
     * Every per-handle call requires handle to be one from link that has not been unlinked.
     */
    public static boolean consentRequiredAtLocation(int handle) {
        // Per-handle methods such as this one do no range check, unlike getImplementation. An
        // out-of-range handle throws from List.get, and a cleared slot yields null, so the call
        // throws NullPointerException.
        return implementations.get(handle).consentRequiredAtLocation();
    }

    /**
     * Returns null both when the flag marks null and when reading throws an IOException; the
     * exception goes to ExceptionHandler. For example, the bytes 0 then the int 2 decode to
     * ConfigType.values()[2].
     */
    private static ConfigType convert_ByteArray_To_ConfigType(byte[] data) {
        ConfigType value = null;

        try {
            DataInputStream reader = new DataInputStream(new ByteArrayInputStream(data));
            try {
                value = readConfigType(reader);
            } finally {
                // Closing in finally releases the reader even when readConfigType throws.
                reader.close();
            }
        }
        catch (IOException e) {
            ExceptionHandler.handle(e);
        }

        return value;
    }

    private static byte[] convert_ConsentError_To_ByteArray(ConsentError consentError) {
        MemoryOutputStream writer = new MemoryOutputStream();
        writeConsentError(consentError, writer);
        return writer.getByteArray();
    }

    private static byte[] convert_UserInteraction_To_ByteArray(UserInteraction userInteraction) {
        MemoryOutputStream writer = new MemoryOutputStream();
        writeUserInteraction(userInteraction, writer);
        return writer.getByteArray();
    }

    public static String getAppliedSettingId(int handle) {
        return implementations.get(handle).getAppliedSettingId();
    }

    public static String getChoicesFor(int handle, String templateId) {
        return implementations.get(handle).getChoicesFor(templateId);
    }

    public static boolean getConsentForTemplateId(int handle, String templateId) {
        return implementations.get(handle).getConsentForTemplateId(templateId);
    }

    /**
     * Logs and returns null for an out-of-range handle. A cleared slot that is still in range
     * returns null without logging.
     */
    public static ConsentManagementProtocol getImplementation(int handle) {
        if(handle < 0 || handle >= implementations.size()) {
            ErrorLogger.logError(MethodNames.concat(handle, "Invalid handle: "));
            return null;
        }

        return implementations.get(handle);
    }

    public static String getTcfConsentString(int handle) {
        return implementations.get(handle).getTcfConsentString();
    }

    public static void hidePresentedForm(int handle) {
        implementations.get(handle).hidePresentedForm();
    }

    public static void initialize(Supplier supplierIn) {
        implementationSupplier = supplierIn;
    }

    public static boolean isAllVendorsAccepted(int handle) {
        return implementations.get(handle).isAllVendorsAccepted();
    }

    /**
     * indexOf(null) finds the lowest freed slot. For example, [A, null, C] gives handle 1, and [A,
     * B] appends and gives handle 2. The supplier is called while the lock is held.
     */
    public static int link() {
        synchronized (implementations) {
            int indexToUse = implementations.indexOf(null);

            if(indexToUse < 0) {
                indexToUse = implementations.size();
                implementations.add(implementationSupplier.get());
            }
            else {
                implementations.set(indexToUse, implementationSupplier.get());
            }

            return indexToUse;
        }
    }

    /**
     * A true flag means null. Otherwise the int is used as an index into values(), so it depends
     * on the enum's declaration order. An index outside that range throws
     * ArrayIndexOutOfBoundsException, which the IOException catch in the caller does not cover.
     */
    private static ConfigType readConfigType(DataInputStream reader) throws IOException {
        ConfigType value = null;

        boolean isNull = reader.readBoolean();
        if(!isNull) {
            int valueIndex = reader.readInt();
            value = ConfigType.values()[valueIndex];
        }

        return value;
    }

    /**
     * A fresh handler wraps the pointers on every call, and the outcome reaches native code
     * through ConsentSetupHandler_onSuccess or ConsentSetupHandler_onFailure.
     */
    public static void resetConsentState(int handle, long pointer, long ctxPointer) {
        NativeConsentSetupHandler consentSetupHandler = new NativeConsentSetupHandler(pointer, ctxPointer);
        implementations.get(handle).resetConsentState(consentSetupHandler);
    }

    public static void saveOptOutForCCPA(int handle, boolean isOptedOut) {
        implementations.get(handle).saveOptOutForCCPA(isOptedOut);
    }

    /**
     * The config bytes are decoded first. If decoding fails, null is passed as the configuration,
     * and setup still proceeds with the new handler.
     */
    public static void setup(int handle, byte[] configType, String settingsId, int timeoutMillis, boolean updateAfterUserInputInit, long pointer, long ctxPointer) {
        ConfigType configurationToUse = convert_ByteArray_To_ConfigType(configType);
        NativeConsentSetupHandler consentSetupHandler = new NativeConsentSetupHandler(pointer, ctxPointer);
        implementations.get(handle).setup(configurationToUse, settingsId, timeoutMillis, updateAfterUserInputInit, consentSetupHandler);
    }

    public static boolean shouldCollectConsent(int handle) {
        return implementations.get(handle).shouldCollectConsent();
    }

    /**
     * The dismissal result reaches native code through
     * OnConsentFormDismissedCallback_onConsentFormDismissed, keyed by this pointer pair.
     */
    public static void showConsentForm(int handle, boolean showOnFirstLayer, long pointer, long ctxPointer) {
        NativeOnConsentFormDismissedCallback callback = new NativeOnConsentFormDismissedCallback(pointer, ctxPointer);
        implementations.get(handle).showConsentForm(showOnFirstLayer, callback);
    }

    public static void showSettingsForm(int handle, boolean showOnFirstLayer, long pointer, long ctxPointer) {
        NativeOnConsentFormDismissedCallback callback = new NativeOnConsentFormDismissedCallback(pointer, ctxPointer);
        implementations.get(handle).showSettingsForm(showOnFirstLayer, callback);
    }

    /**
     * Clears the slot instead of removing it, so other handles stay valid and link can reuse this
     * index. Unlinking a slot that is already cleared just sets null again.
     */
    public static void unlink(int handle) {
        if(handle < 0 || handle >= implementations.size()) {
            ErrorLogger.logError(MethodNames.concat(handle, "Invalid handle: "));
            return;
        }

        implementations.set(handle, null);
    }

    /**
     * Mirrors the layout that readConfigType reads. The ordinal follows declaration order, so
     * reordering ConsentError constants changes what native code receives.
     */
    private static void writeConsentError(ConsentError consentError, MemoryOutputStream writer) {
        if(consentError == null) {
            writer.writeBoolean(true);
        }
        else {
            writer.writeBoolean(false);
            writer.writeInt(consentError.ordinal());
        }
    }

    /**
     * Uses the same null-flag and ordinal layout as writeConsentError, tied to the declaration
     * order of UserInteraction.
     */
    private static void writeUserInteraction(UserInteraction userInteraction, MemoryOutputStream writer) {
        if(userInteraction == null) {
            writer.writeBoolean(true);
        }
        else {
            writer.writeBoolean(false);
            writer.writeInt(userInteraction.ordinal());
        }
    }

}
