/*
 * Lets native code drive Java AppsFlyerProtocol implementations through integer handles. link asks
 * the installed Supplier for a new implementation and stores it in a shared static list, and the
 * returned index is the handle that every other static entry point uses to reach that instance.
 * Native listeners arrive as a pair of longs and are wrapped in objects that compare by value, so
 * a remove call can match what an earlier add registered. Callbacks from an implementation are
 * encoded to byte arrays or passed as strings, then handed back to the native methods through a
 * RenderingThreadRunner. initialize must run before link, because link calls get on the supplier
 * it stores.
 */
package com.ellelin.mobile.api.appsflyer;

import com.ellelin.mobile.bridge.ObjectMapper;
import com.ellelin.mobile.utils.MemoryOutputStream;
import com.ellelin.mobile.utils.RenderingThreadRunner;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.util.List;
import java.util.Map;

import unnamed.ErrorReporter;
import unnamed.Logger;
import unnamed.Lists;

public final class AndroidAppsFlyerProtocol extends ObjectMapper {

    /**
     * Slot table indexed by handle. A null entry marks a handle freed by unlink, and link may hand
     * it out again. For example, with [A, null, C], link fills index 1 and returns 1. With [A, B],
     * it appends and returns 2.
     */
    private static List<AppsFlyerProtocol> implementations = Lists.newList();
    /**
     * Factory that link calls once per new handle. It is set by initialize and read on every link.
     */
    private static Supplier implementationSupplier;

    public interface Supplier {
        AppsFlyerProtocol get();
    }

    /**
     * Each native callback takes the listener's pointer and ctxPointer first, the same two longs
     * the wrapper was built with, followed by the payload. Maps and errors travel as encoded byte
     * arrays, while plain strings and booleans are passed as they are.
     */
    public static native void ConversionDataListener_onConversionDataFail(long pointer, long ctxPointer, byte[] l_error, String message);
    public static native void ConversionDataListener_onConversionDataSuccess(long pointer, long ctxPointer, byte[] l_conversionData);
    public static native void GenerateInviteLinkListener_onInviteLinkError(long pointer, long ctxPointer, String error);
    public static native void GenerateInviteLinkListener_onInviteLinkSuccess(long pointer, long ctxPointer, String inviteLink);
    public static native void OneLinkListener_onFetchOneLink(long pointer, long ctxPointer, byte[] map, String deeplinkValue, String matchType, String mediaSource, String campaign, String campaignId, String afSub1, String afSub2, String afSub3, String afSub4, String afSub5, boolean isDeferred);
    public static native void OneLinkListener_onOneLinkError(long pointer, long ctxPointer);
    public static native void OneLinkListener_onOneLinkNotFound(long pointer, long ctxPointer);

    /**
     * Pointer based listener without throwing null-pointer exception on `equals` and `hashCode`
     */
    public static class NativeConversionDataListener implements ConversionDataListener {

        /**
         * Opaque values from the native side. In this class they are only compared, hashed and
         * passed back to the native callbacks.
         */
        private final long ctxPointer;
        private final long pointer;

        public NativeConversionDataListener(long pointer, long ctxPointer) {
            this.pointer = pointer;
            this.ctxPointer = ctxPointer;
        }

        public static long getCtxPointer(NativeConversionDataListener obj) {
            return obj.ctxPointer;
        }

        public static long getPointer(NativeConversionDataListener obj) {
            return obj.pointer;
        }

        /**
         * Compares both longs, so a fresh wrapper built from the same pair equals the one passed
         * earlier to addConversionDataListener. That lets removeConversionDataListener work
         * without keeping the original object.
         */
        @Override
        public boolean equals(Object obj) {
            if (obj instanceof NativeConversionDataListener) {
                NativeConversionDataListener other = (NativeConversionDataListener)obj;
                return pointer == other.pointer &&
                       ctxPointer == other.ctxPointer;
            } else
                return false;
        }

        @Override
        public int hashCode() {
            // Consistent with equals, because equal pairs hash equally. A swapped pair (pointer a,
            // ctx b versus pointer b, ctx a) gets the same hash but is not equal.
            return Long.hashCode(ctxPointer) ^ Long.hashCode(pointer);
        }

        @Override
        public void onConversionDataFail(final AppsFlyerError error, final String message) {
            // The error is encoded on the calling thread, before the hand-off. The runnable then
            // captures only the byte array and the message.
            final byte[] l_error = encodeError(error);
            new RenderingThreadRunner().run(new Runnable() {
                @Override public void run() {
                    ConversionDataListener_onConversionDataFail(getPointer(NativeConversionDataListener.this), getCtxPointer(NativeConversionDataListener.this), l_error, message);
                }
            });
        }

        @Override
        public void onConversionDataSuccess(final Map<String, String> map) {
            // The map is encoded immediately on the calling thread. The posted runnable carries
            // the resulting bytes, not the map.
            final byte[] l_conversionData = convert_StringToStringMap_To_ByteArray(map);
            new RenderingThreadRunner().run(new Runnable() {
                @Override public void run() {
                    ConversionDataListener_onConversionDataSuccess(getPointer(NativeConversionDataListener.this), getCtxPointer(NativeConversionDataListener.this), l_conversionData);
                }
            });
        }
    }

    /**
     * Pointer based listener without throwing null-pointer exception on `equals` and `hashCode`
     */
    public static class NativeOneLinkListener implements OneLinkListener {

        private final long ctxPointer;
        private final long pointer;

        public NativeOneLinkListener(long pointer, long ctxPointer) {
            this.pointer = pointer;
            this.ctxPointer = ctxPointer;
        }

        public static long getCtxPointer(NativeOneLinkListener obj) {
            return obj.ctxPointer;
        }

        public static long getPointer(NativeOneLinkListener obj) {
            return obj.pointer;
        }

        @Override
        public boolean equals(Object obj) {
            if (obj instanceof NativeOneLinkListener) {
                NativeOneLinkListener other = (NativeOneLinkListener)obj;
                return pointer == other.pointer &&
                       ctxPointer == other.ctxPointer;
            } else
                return false;
        }

        @Override
        public int hashCode() {
            return Long.hashCode(ctxPointer) ^ Long.hashCode(pointer);
        }

        @Override
        public void onFetchOneLink(final Map<String, String> map, final String deeplinkValue, final String matchType, final String mediaSource, final String campaign, final String campaignId, final String afSub1, final String afSub2, final String afSub3, final String afSub4, final String afSub5, final boolean isDeferred) {
            // Only the map is encoded. The deep-link strings and isDeferred are captured as they
            // are and passed straight through to the native callback.
            final byte[] l_clickEvent = convert_StringToStringMap_To_ByteArray(map);
            new RenderingThreadRunner().run(new Runnable() {
                @Override public void run() {
                    OneLinkListener_onFetchOneLink(getPointer(NativeOneLinkListener.this), getCtxPointer(NativeOneLinkListener.this), l_clickEvent, deeplinkValue, matchType, mediaSource, campaign, campaignId, afSub1, afSub2, afSub3, afSub4, afSub5, isDeferred);
                }
            });
        }

        @Override
        public void onOneLinkError() {
            // Carries no payload, so the native side receives just the two longs that identify the
            // listener.
            new RenderingThreadRunner().run(new Runnable() {
                @Override public void run() {
                    OneLinkListener_onOneLinkError(getPointer(NativeOneLinkListener.this), getCtxPointer(NativeOneLinkListener.this));
                }
            });
        }

        @Override
        public void onOneLinkNotFound() {
            new RenderingThreadRunner().run(new Runnable() {
                @Override public void run() {
                    OneLinkListener_onOneLinkNotFound(getPointer(NativeOneLinkListener.this), getCtxPointer(NativeOneLinkListener.this));
                }
            });
        }
    }

    /**
     * Pointer based listener without throwing null-pointer exception on `equals` and `hashCode`
     */
    public static class NativeGenerateInviteLinkListener implements GenerateInviteLinkListener {

        private final long ctxPointer;
        private final long pointer;

        public NativeGenerateInviteLinkListener(long pointer, long ctxPointer) {
            this.pointer = pointer;
            this.ctxPointer = ctxPointer;
        }

        public static long getCtxPointer(NativeGenerateInviteLinkListener obj) {
            return obj.ctxPointer;
        }

        public static long getPointer(NativeGenerateInviteLinkListener obj) {
            return obj.pointer;
        }

        @Override
        public boolean equals(Object obj) {
            if (obj instanceof NativeGenerateInviteLinkListener) {
                NativeGenerateInviteLinkListener other = (NativeGenerateInviteLinkListener)obj;
                return pointer == other.pointer &&
                       ctxPointer == other.ctxPointer;
            } else
                return false;
        }

        @Override
        public int hashCode() {
            return Long.hashCode(ctxPointer) ^ Long.hashCode(pointer);
        }

        @Override
        public void onInviteLinkError(final String error) {
            // Strings need no encoding and are handed over as they are.
            new RenderingThreadRunner().run(new Runnable() {
                @Override public void run() {
                    GenerateInviteLinkListener_onInviteLinkError(getPointer(NativeGenerateInviteLinkListener.this), getCtxPointer(NativeGenerateInviteLinkListener.this), error);
                }
            });
        }

        @Override
        public void onInviteLinkSuccess(final String inviteLink) {
            new RenderingThreadRunner().run(new Runnable() {
                @Override public void run() {
                    GenerateInviteLinkListener_onInviteLinkSuccess(getPointer(NativeGenerateInviteLinkListener.this), getCtxPointer(NativeGenerateInviteLinkListener.this), inviteLink);
                }
            });
        }
    }

    /**
     * Works under a lock on the list, and calls the supplier inside that lock. indexOf(null) finds
     * the lowest freed slot, which is reused. Without a free slot, the new handle is the size
     * before the append.
     */
    public static int link() {
        synchronized (implementations) {
            int emptySlot = implementations.indexOf(null);
            if (emptySlot >= 0) {
                implementations.set(emptySlot, implementationSupplier.get());
                return emptySlot;
            } else {
                int handleId = implementations.size();
                implementations.add(implementationSupplier.get());
                return handleId;
            }
        }
    }

    /**
     * Clears the slot instead of removing it, so the indices of other live handles stay valid. An
     * out-of-range id is reported and nothing is thrown. Unlinking an already freed handle just
     * stores null again, with no report.
     */
    public static void unlink(int handleId) {
        if (handleId >= 0 && handleId < implementations.size()) {
            implementations.set(handleId, null);
        } else {
            ErrorReporter.report("Invalid handle: " + handleId);
        }
    }

    /**
     * Replaces the factory for later link calls. Implementations already linked keep their slots.
     */
    public static void initialize(Supplier supplier) {
        implementationSupplier = supplier;
    }

    /**
     * Returns null both for an out-of-range id, after reporting it, and for an in-range slot freed
     * by unlink.
     */
    public static AppsFlyerProtocol getImplementation(int handleId) {
        if (handleId >= 0 && handleId < implementations.size()) {
            return implementations.get(handleId);
        } else {
            ErrorReporter.report("Invalid handle: " + handleId);
            return null;
        }
    }

    /**
     * Expects a live handle from link. This method and the forwarding methods below index the list
     * directly, with no range or null check of the kind getImplementation does.
     */
    public static String getAppsFlyerUID(int handleId) {
        return implementations.get(handleId).getAppsFlyerUID();
    }

    /**
     * Builds a new wrapper on each call. The value-based equals is what ties it to the wrapper a
     * later remove call constructs.
     */
    public static void addConversionDataListener(int handleId, long pointer, long ctxPointer) {
        NativeConversionDataListener listener = new NativeConversionDataListener(pointer, ctxPointer);
        implementations.get(handleId).addConversionDataListener(listener);
    }

    /**
     * Builds a wrapper from the same two longs as the add call. It equals the registered one even
     * though it is a different object.
     */
    public static void removeConversionDataListener(int handleId, long pointer, long ctxPointer) {
        NativeConversionDataListener listener = new NativeConversionDataListener(pointer, ctxPointer);
        implementations.get(handleId).removeConversionDataListener(listener);
    }

    public static void addOneLinkListener(int handleId, long pointer, long ctxPointer) {
        NativeOneLinkListener listener = new NativeOneLinkListener(pointer, ctxPointer);
        implementations.get(handleId).addOneLinkListener(listener);
    }

    public static void removeOneLinkListener(int handleId, long pointer, long ctxPointer) {
        NativeOneLinkListener listener = new NativeOneLinkListener(pointer, ctxPointer);
        implementations.get(handleId).removeOneLinkListener(listener);
    }

    public static void appsFlyerWaitForAttUserAuthorizationWithTimeoutInterval(int handleId, int timeout) {
        implementations.get(handleId).appsFlyerWaitForAttUserAuthorizationWithTimeoutInterval(timeout);
    }

    public static void appsFlyerInit(int handleId, String afDevKey, String appId, String customerId, boolean needCollectIMEI) {
        implementations.get(handleId).appsFlyerInit(afDevKey, appId, customerId, needCollectIMEI);
    }

    public static void setSharingFilterForAllPartners(int handleId) {
        implementations.get(handleId).setSharingFilterForAllPartners();
    }

    public static void appsFlyerSetCustomerId(int handleId, String customerId) {
        implementations.get(handleId).appsFlyerSetCustomerId(customerId);
    }

    public static void setCollectIMEI(int handleId, boolean collectIMEI) {
        implementations.get(handleId).setCollectIMEI(collectIMEI);
    }

    public static void setCollectAndroidID(int handleId, boolean collectAndroidID) {
        implementations.get(handleId).setCollectAndroidID(collectAndroidID);
    }

    public static void setConsent(int handleId, boolean useCase1, boolean useCase2, boolean thirdPartySharing, boolean nonPersonalized) {
        implementations.get(handleId).setConsent(useCase1, useCase2, thirdPartySharing, nonPersonalized);
    }

    /**
     * Decodes the event values into a string map before forwarding.
     */
    public static void appsFlyerEmit(int handleId, String eventName, byte[] eventValues) {
        Map<String, String> eventValuesMap = convert_ByteArray_To_StringToStringMap(eventValues);
        implementations.get(handleId).appsFlyerEmit(eventName, eventValuesMap);
    }

    /**
     * Same decoding as the overload above, plus a numeric value passed to the implementation
     * unchanged.
     */
    public static void appsFlyerEmit(int handleId, String eventName, byte[] eventValues, double value) {
        Map<String, String> eventValuesMap = convert_ByteArray_To_StringToStringMap(eventValues);
        implementations.get(handleId).appsFlyerEmit(eventName, eventValuesMap, value);
    }

    public static void setLogLevel(int handleId, int logLevel) {
        implementations.get(handleId).setLogLevel(logLevel);
    }

    public static void stopTracking(int handleId) {
        implementations.get(handleId).stopTracking();
    }

    public static void startTracking(int handleId) {
        implementations.get(handleId).startTracking();
    }

    /**
     * The config may be null, either when the buffer's leading flag marks null or when decoding
     * fails and the error is logged.
     */
    public static void generateInviteUrl(int handleId, byte[] inviteLinkConfig, long pointer, long ctxPointer) {
        NativeGenerateInviteLinkListener listener = new NativeGenerateInviteLinkListener(pointer, ctxPointer);
        InviteLinkConfig config = convert_ByteArray_To_InviteLinkConfig(inviteLinkConfig);
        implementations.get(handleId).generateInviteUrl(config, listener);
    }

    /**
     * A null plugin info encodes to the single true flag written by writeAppsFlyerPluginInfo.
     */
    public static byte[] getPluginInfo(int handleId) {
        AppsFlyerPluginInfo pluginInfo = implementations.get(handleId).getPluginInfo();
        byte[] result = convert_AppsFlyerPluginInfo_To_ByteArray(pluginInfo);
        return result;
    }

    /**
     * Used by NativeConversionDataListener.onConversionDataFail to encode the error before posting
     * it.
     */
    public static byte[] encodeError(final AppsFlyerError error) {
        byte[] bytes = convert_AppsFlyerError_To_ByteArray(error);
        return bytes;
    }

    private static byte[] convert_AppsFlyerError_To_ByteArray(AppsFlyerError o) {
        MemoryOutputStream dos = new MemoryOutputStream();
        writeAppsFlyerError(o, dos);
        return dos.getByteArray();
    }

    /**
     * An IOException, such as an EOFException from a buffer shorter than the fields it should
     * hold, is logged and turned into a null result.
     */
    private static InviteLinkConfig convert_ByteArray_To_InviteLinkConfig(byte[] buffer) {
        try (DataInputStream dis = new DataInputStream(new ByteArrayInputStream(buffer))) {
            return readInviteLinkConfig(dis);
        } catch (IOException e) {
            Logger.logError(e);
            return null;
        }
    }

    private static byte[] convert_AppsFlyerPluginInfo_To_ByteArray(AppsFlyerPluginInfo o) {
        MemoryOutputStream dos = new MemoryOutputStream();
        writeAppsFlyerPluginInfo(o, dos);
        return dos.getByteArray();
    }

    /**
     * Layout: a boolean null flag (true means null), then the constant's ordinal as an int. The
     * number therefore depends on the declaration order of AppsFlyerError, and the reader on the
     * other side must follow the same order.
     */
    private static void writeAppsFlyerError(AppsFlyerError value, MemoryOutputStream dos) {
        if (value == null) {
            dos.writeBoolean(true);
            return;
        }
        dos.writeBoolean(false);
        dos.writeInt(value.ordinal());
    }

    /**
     * Reads the null flag, then three strings in a fixed order: attributeParameter, deeplinkValue,
     * afr. The writer must emit them in exactly this order.
     */
    private static InviteLinkConfig readInviteLinkConfig(DataInputStream dis) throws IOException {
        if (dis.readBoolean())
            return null;
        InviteLinkConfig o = new InviteLinkConfig();
        o.setAttributeParameter(readString(dis));
        o.setDeeplinkValue(readString(dis));
        o.setAfr(readString(dis));
        return o;
    }

    /**
     * Same null-flag prefix as writeAppsFlyerError, followed by the SDK version written with
     * writeString.
     */
    private static void writeAppsFlyerPluginInfo(AppsFlyerPluginInfo value, MemoryOutputStream dos) {
        if (value == null) {
            dos.writeBoolean(true);
            return;
        }
        dos.writeBoolean(false);
        writeString(value.getSdkVersion(), dos);
    }
}
