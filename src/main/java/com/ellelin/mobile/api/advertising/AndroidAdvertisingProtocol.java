/*
 * Connects AdvertisingProtocol implementations to native code through integer handles and
 * byte-array payloads. initialize stores a Supplier. link asks that Supplier for a new
 * implementation and returns its index in a shared static list, and unlink clears that index so
 * the slot can be reused. The other instance entry points take that index, decode any byte-array
 * argument with the read* helpers and forward the call to the implementation in that slot.
 * Callback arguments become Native*Listener wrappers that hold two longs; when an implementation
 * fires a callback, the wrapper encodes its objects with the write* helpers and hands
 * RenderingThreadRunner a Runnable that calls the matching native method with those two longs.
 * Each value handled by the read* and write* helpers here starts with a boolean that is true for
 * null, followed by its fields in a fixed order that both sides must share.
 */
package com.ellelin.mobile.api.advertising;

import com.ellelin.mobile.api.advertising.settings.AdSettingsListener;
import com.ellelin.mobile.bridge.ObjectMapper;
import com.ellelin.mobile.utils.MemoryOutputStream;
import com.ellelin.mobile.utils.RenderingThreadRunner;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import unnamed.ErrorLogger;
import unnamed.ExceptionReporter;
import unnamed.ListFactory;

/**
 * Static-only bridge. readString, writeString and writeStringArray are not declared here and are
 * used unqualified, so they come from the ObjectMapper superclass chain, as
 * convert_Boolean_To_ByteArray does explicitly.
 */
public final class AndroidAdvertisingProtocol extends ObjectMapper {

    /**
     * Handle table: the index is the handle returned by link, and a null entry marks a slot freed
     * by unlink that link will refill. The code here only sets or appends entries and never
     * removes them, so existing handles keep their index and the list only grows.
     */
    private static List<AdvertisingProtocol> implementations = ListFactory.create();
    /**
     * Set by initialize and dereferenced by link, so initialize has to run before the first link
     * call.
     */
    private static Supplier implementationSupplier;

    /**
     * Encodes into a fresh MemoryOutputStream and returns its bytes. A null AdInfo yields just the
     * true null flag, which is also what the getAvailable*AdInfo entry points return when the
     * implementation has nothing.
     */
    private static byte[] convert_AdInfo_To_ByteArray(AdInfo adInfo) {
        MemoryOutputStream stream = new MemoryOutputStream();
        writeAdInfo(adInfo, stream);
        return stream.getByteArray();
    }

    private static byte[] convert_AdvertisingError_To_ByteArray(AdvertisingError advertisingError) {
        MemoryOutputStream stream = new MemoryOutputStream();
        writeAdvertisingError(advertisingError, stream);
        return stream.getByteArray();
    }

    /**
     * The result holds the null flag and, when the info is present, the SDK version array written
     * by the inherited writeStringArray.
     */
    private static byte[] convert_AdvertisingPluginInfo_To_ByteArray(AdvertisingInfo advertisingPluginInfo) {
        MemoryOutputStream stream = new MemoryOutputStream();
        writeAdvertisingPluginInfo(advertisingPluginInfo, stream);
        return stream.getByteArray();
    }

    private static byte[] convert_AdvertisingTypes_To_ByteArray(AdvertisingTypes advertisingTypes) {
        MemoryOutputStream stream = new MemoryOutputStream();
        writeAdvertisingTypes(advertisingTypes, stream);
        return stream.getByteArray();
    }

    /**
     * try-with-resources closes the stream on every path. Any IOException, including the
     * EOFException a truncated array raises, is reported and turns into a null return, so callers
     * receive null both for an encoded null and for a failed decode.
     */
    private static AdvertisingConfig convert_ByteArray_To_AdvertisingConfig(byte[] data) {
        try (DataInputStream stream = new DataInputStream(new ByteArrayInputStream(data))) {
            return readAdvertisingConfig(stream);
        } catch (IOException e) {
            ExceptionReporter.report(e);
        }
        return null;
    }

    /**
     * Same pattern as the config decoder: null comes back both for an encoded null map and for
     * bytes that run out before the declared count of pairs.
     */
    private static Map<Double, String> convert_ByteArray_To_DoubleToStringMap(byte[] data) {
        try (DataInputStream stream = new DataInputStream(new ByteArrayInputStream(data))) {
            return readDoubleToStringMap(stream);
        } catch (IOException e) {
            ExceptionReporter.report(e);
        }
        return null;
    }

    /**
     * Same pattern again; the decoded value is an enum constant chosen by ordinal.
     */
    private static ManualConsentNetworkType convert_ByteArray_To_ManualConsentNetworkType(byte[] data) {
        try (DataInputStream stream = new DataInputStream(new ByteArrayInputStream(data))) {
            return readManualConsentNetworkType(stream);
        } catch (IOException e) {
            ExceptionReporter.report(e);
        }
        return null;
    }

    private static byte[] convert_ImpressionLevelData_To_ByteArray(ImpressionLevelData impressionLevelData) {
        MemoryOutputStream stream = new MemoryOutputStream();
        writeImpressionLevelData(impressionLevelData, stream);
        return stream.getByteArray();
    }

    /**
     * A true leading flag means null. Otherwise seven strings and then five booleans follow, in
     * exactly this order. Reordering these reads without the same change where the bytes are
     * produced would shift every later field, and a boolean would be read from string data.
     */
    private static AdvertisingConfig readAdvertisingConfig(DataInputStream dis) throws IOException {
        if (dis.readBoolean()) { return null; }

        AdvertisingConfig advertisingConfig = new AdvertisingConfig();
        advertisingConfig.setAppId(readString(dis));
        advertisingConfig.setUserId(readString(dis));
        advertisingConfig.setSegment(readString(dis));
        advertisingConfig.setRewardedPlacementName(readString(dis));
        advertisingConfig.setInterstitialPlacementName(readString(dis));
        advertisingConfig.setInterstitialAdUnitId(readString(dis));
        advertisingConfig.setRewardedAdUnitId(readString(dis));
        advertisingConfig.setLogging(dis.readBoolean());
        advertisingConfig.setChildDirected(dis.readBoolean());
        advertisingConfig.setTestSuiteEnabled(dis.readBoolean());
        advertisingConfig.setInitRetryEnabled(dis.readBoolean());
        advertisingConfig.setBidFloorsEnabled(dis.readBoolean());
        return advertisingConfig;
    }

    /**
     * Counterpart of writeDouble: a true flag gives null, otherwise an 8-byte double follows. It
     * is used only for map keys.
     */
    private static Double readDouble(DataInputStream dis) throws IOException {
        if (dis.readBoolean()) { return null; }
        return dis.readDouble();
    }

    /**
     * Layout: null flag, int count, then that many pairs, each a flagged Double key followed by a
     * string. Example: flag false, count 2, keys 0.5 and 1.0 with two strings give a two-entry
     * map. A count of 0 gives an empty map, not null. A repeated key keeps the last value read,
     * because HashMap.put overwrites, and a null key goes into HashMap's single null-key slot.
     */
    private static Map<Double, String> readDoubleToStringMap(DataInputStream dis) throws IOException {
        if (dis.readBoolean()) { return null; }

        int length = dis.readInt();
        Map<Double, String> map = new HashMap<>();
        for (int i = 0; i < length; i++) {
            map.put(readDouble(dis), readString(dis));
        }
        return map;
    }

    /**
     * Stored as an enum ordinal after the null flag. Ordinal 0 maps to the first constant of
     * ManualConsentNetworkType, so the constant order must match on the side that writes the
     * bytes.
     */
    private static ManualConsentNetworkType readManualConsentNetworkType(DataInputStream dis) throws IOException {
        if (dis.readBoolean()) { return null; }
        return ManualConsentNetworkType.values()[dis.readInt()];
    }

    /**
     * The field order here is the encoding of AdInfo. After the false flag come seven strings, the
     * revenue double, six more strings, the flagged AdSize, the placement name, then conversion
     * value, bid floor, the flagged bid-floor map and the prediction. The doubles go straight to
     * stream.writeDouble, so unlike map keys they carry no null flag.
     */
    private static void writeAdInfo(AdInfo adInfo, MemoryOutputStream stream) {
        if (adInfo == null) {
            stream.writeBoolean(true);
            return;
        }

        stream.writeBoolean(false);
        writeString(adInfo.getAdId(), stream);
        writeString(adInfo.getAuctionId(), stream);
        writeString(adInfo.getAdUnitId(), stream);
        writeString(adInfo.getAdNetwork(), stream);
        writeString(adInfo.getInstanceName(), stream);
        writeString(adInfo.getInstanceId(), stream);
        writeString(adInfo.getCountry(), stream);
        stream.writeDouble(adInfo.getRevenue());
        writeString(adInfo.getPrecision(), stream);
        writeString(adInfo.getAb(), stream);
        writeString(adInfo.getSegmentName(), stream);
        writeString(adInfo.getEncryptedCPM(), stream);
        writeString(adInfo.getCreativeId(), stream);
        writeString(adInfo.getAdFormat(), stream);
        writeString(adInfo.getAdUnitName(), stream);
        // The nested size has its own null flag, so a missing size costs one boolean and the
        // placement name that follows still lines up.
        writeAdSize(adInfo.getAdSize(), stream);
        writeString(adInfo.getPlacementName(), stream);
        stream.writeDouble(adInfo.getConversionValue());
        stream.writeDouble(adInfo.getBidFloor());
        writeDoubleToStringMap(adInfo.getBidFloorToName(), stream);
        stream.writeDouble(adInfo.getBidFloorsPrediction());
    }

    /**
     * Height is written before width, so a reader must take them in that order. The description
     * string comes next and the adaptive boolean comes last.
     */
    private static void writeAdSize(AdSize adSize, MemoryOutputStream stream) {
        if (adSize == null) {
            stream.writeBoolean(true);
            return;
        }

        stream.writeBoolean(false);
        stream.writeInt(adSize.getHeight());
        stream.writeInt(adSize.getWidth());
        writeString(adSize.getDescription(), stream);
        stream.writeBoolean((adSize.getAdaptive()));
    }

    /**
     * Errors travel as their ordinal, so the constant order of AdvertisingError is part of the
     * encoding. Inserting a constant anywhere but the end would renumber every constant after it.
     */
    private static void writeAdvertisingError(AdvertisingError advertisingError, MemoryOutputStream stream) {
        if (advertisingError == null) {
            stream.writeBoolean(true);
            return;
        }

        stream.writeBoolean(false);
        stream.writeInt(advertisingError.ordinal());
    }

    private static void writeAdvertisingPluginInfo(AdvertisingInfo advertisingPluginInfo, MemoryOutputStream stream) {
        if (advertisingPluginInfo == null) {
            stream.writeBoolean(true);
            return;
        }

        stream.writeBoolean(false);
        writeStringArray(advertisingPluginInfo.getSdkVersions(), stream);
    }

    /**
     * Encoded by ordinal just like the error type, so the same rule on constant order applies to
     * AdvertisingTypes.
     */
    private static void writeAdvertisingTypes(AdvertisingTypes advertisingTypes, MemoryOutputStream stream) {
        if (advertisingTypes == null) {
            stream.writeBoolean(true);
            return;
        }

        stream.writeBoolean(false);
        stream.writeInt(advertisingTypes.ordinal());
    }

    /**
     * Boxed form, used for map keys where a null key is possible. The unboxed doubles written
     * elsewhere carry no flag.
     */
    private static void writeDouble(Double d, MemoryOutputStream stream) {
        if (d == null) {
            stream.writeBoolean(true);
            return;
        }

        stream.writeBoolean(false);
        stream.writeDouble(d);
    }

    /**
     * Counterpart of readDoubleToStringMap. The count comes from map.size() before iterating, and
     * entries follow the map's entrySet order, which the reader ignores because it rebuilds a
     * HashMap. Example: {1.5=a} gives false, 1, false, 1.5 and then the string a.
     */
    private static void writeDoubleToStringMap(Map<Double, String> map, MemoryOutputStream stream) {
        if (map == null) {
            stream.writeBoolean(true);
            return;
        }

        stream.writeBoolean(false);
        stream.writeInt(map.size());
        for (Map.Entry<Double, String> entry : map.entrySet()) {
            writeDouble(entry.getKey(), stream);
            writeString(entry.getValue(), stream);
        }
    }

    /**
     * Same null-flag scheme as writeAdInfo, with its own field order. Net payout, conversion
     * value, bid floor and prediction are unflagged doubles, while the bid-floor map carries its
     * own flag.
     */
    private static void writeImpressionLevelData(ImpressionLevelData impressionLevelData, MemoryOutputStream stream) {
        if (impressionLevelData == null) {
            stream.writeBoolean(true);
            return;
        }

        stream.writeBoolean(false);
        writeString(impressionLevelData.getDemandSource(), stream);
        writeString(impressionLevelData.getImpressionId(), stream);
        stream.writeDouble(impressionLevelData.getNetPayout());
        writeString(impressionLevelData.getPlacementType(), stream);
        writeString(impressionLevelData.getPriceAccuracy(), stream);
        writeString(impressionLevelData.getRenderingSDK(), stream);
        writeString(impressionLevelData.getCountryCode(), stream);
        writeString(impressionLevelData.getCurrency(), stream);
        writeString(impressionLevelData.getInstanceId(), stream);
        writeString(impressionLevelData.getPlacement(), stream);
        writeString(impressionLevelData.getAB(), stream);
        writeString(impressionLevelData.getSegmentName(), stream);
        writeString(impressionLevelData.getEncryptedCpm(), stream);
        writeString(impressionLevelData.getMediationAdUnitId(), stream);
        writeString(impressionLevelData.getMediationAdUnitName(), stream);
        stream.writeDouble(impressionLevelData.getConversionValue());
        writeString(impressionLevelData.getCreativeId(), stream);
        stream.writeDouble(impressionLevelData.getBidFloor());
        writeDoubleToStringMap(impressionLevelData.getBidFloorToName(), stream);
        stream.writeDouble(impressionLevelData.getBidFloorsPrediction());
    }

    /**
     * The listener wrappers call these serialize* methods, so callback payloads share one encoding
     * with the getAvailable* results.
     */
    public static byte[] serializeAdInfo(AdInfo adInfo) {
        return convert_AdInfo_To_ByteArray(adInfo);
    }

    /**
     * link must be a handle returned by link and not yet unlinked, because it is used directly as
     * a list index. A fresh wrapper around the two native values is handed to the implementation.
     */
    public static void addAdRevenueListener(int link, long l_pointer, long l_ctxPointer) {
        AdRevenueListener l_listener = new NativeAdRevenueListener(l_pointer, l_ctxPointer);
        implementations.get(link).addAdRevenueListener(l_listener);
    }

    public static void addInterstitialAdInfoListener(int link, long l_pointer, long l_ctxPointer) {
        AdInfoListener l_listener = new NativeAdInfoListener(l_pointer, l_ctxPointer);
        implementations.get(link).addInterstitialAdInfoListener(l_listener);
    }

    public static void addRewardedAdInfoListener(int link, long l_pointer, long l_ctxPointer) {
        AdInfoListener l_listener = new NativeAdInfoListener(l_pointer, l_ctxPointer);
        implementations.get(link).addRewardedAdInfoListener(l_listener);
    }

    /**
     * A wrapper is created for each request; the implementation reports back through the
     * OfferListener methods of that wrapper.
     */
    public static void askForInterstitialOffer(int link, long l_pointer, long l_ctxPointer) {
        OfferListener l_listener = new NativeOfferListener(l_pointer, l_ctxPointer);
        implementations.get(link).askForInterstitialOffer(l_listener);
    }

    /**
     * The CPM floor is passed through unchanged as a primitive double, while the listener is
     * wrapped the same way as for interstitials.
     */
    public static void askForRewardedOffer(int link, double l_cpmFloor, long l_pointer, long l_ctxPointer) {
        OfferListener l_listener = new NativeOfferListener(l_pointer, l_ctxPointer);
        implementations.get(link).askForRewardedOffer(l_cpmFloor, l_listener);
    }

    public static byte[] serializeAdvertisingError(AdvertisingError advertisingError) {
        return convert_AdvertisingError_To_ByteArray(advertisingError);
    }

    public static byte[] serializeAdvertisingTypes(AdvertisingTypes advertisingTypes) {
        return convert_AdvertisingTypes_To_ByteArray(advertisingTypes);
    }

    public static void cleanUpBidFloors(int link) {
        implementations.get(link).cleanUpBidFloors();
    }

    public static byte[] serializeImpressionLevelData(ImpressionLevelData impressionLevelData) {
        return convert_ImpressionLevelData_To_ByteArray(impressionLevelData);
    }

    /**
     * Returns the encoded AdInfo, or only a true null flag when the implementation returns null.
     */
    public static byte[] getAvailableInterstitialAdInfo(int link) {
        return convert_AdInfo_To_ByteArray(implementations.get(link).getAvailableInterstitialAdInfo());
    }

    /**
     * The floor is forwarded as is, and the result is encoded exactly as for the interstitial
     * case.
     */
    public static byte[] getAvailableRewardedAdInfo(int link, double l_cpmFloor) {
        return convert_AdInfo_To_ByteArray(implementations.get(link).getAvailableRewardedAdInfo(l_cpmFloor));
    }

    /**
     * Checks the handle range: out-of-range values are logged and give null. A slot freed by
     * unlink also gives null, because the list entry itself is null.
     */
    public static AdvertisingProtocol getImplementation(int link) {
        if (link < 0 || link >= implementations.size()) {
            ErrorLogger.log("Invalid handle: " + link);
            return null;
        }

        return implementations.get(link);
    }

    public static byte[] getPluginInfo(int link) {
        return convert_AdvertisingPluginInfo_To_ByteArray(implementations.get(link).getPluginInfo());
    }

    /**
     * A config that failed to decode arrives here as null and is forwarded as is.
     */
    public static void initAdQuality(int link, byte[] l_advertisingConfig) {
        AdvertisingConfig advertisingConfig = convert_ByteArray_To_AdvertisingConfig(l_advertisingConfig);
        implementations.get(link).initAdQuality(advertisingConfig);
    }

    /**
     * The config is decoded before the listener wrapper is built. As with initAdQuality, it may be
     * null.
     */
    public static void initAdvertising(int link, byte[] l_advertisingConfig, long l_pointer, long l_ctxPointer) {
        AdvertisingConfig advertisingConfig = convert_ByteArray_To_AdvertisingConfig(l_advertisingConfig);
        InitializationListener l_listener = new NativeInitializationListener(l_pointer, l_ctxPointer);
        implementations.get(link).initAdvertising(advertisingConfig, l_listener);
    }

    /**
     * The map arrives in the layout readDoubleToStringMap expects, while the prediction comes as a
     * plain double.
     */
    public static void initBidFloors(int link, byte[] l_bidFloorToName, double l_bidFloorsPrediction) {
        Map<Double, String> bidFloorToName = convert_ByteArray_To_DoubleToStringMap(l_bidFloorToName);
        implementations.get(link).initBidFloors(bidFloorToName, l_bidFloorsPrediction);
    }

    /**
     * Replaces the supplier for later link calls; slots that are already filled keep their
     * implementations.
     */
    public static void initialize(Supplier l_implementationSupplier) {
        implementationSupplier = l_implementationSupplier;
    }

    public static boolean isInterstitialOffersAvailable(int link) {
        return implementations.get(link).isInterstitialOffersAvailable();
    }

    public static boolean isRewardedOffersAvailable(int link, double l_cpmFloor) {
        return implementations.get(link).isRewardedOffersAvailable(l_cpmFloor);
    }

    // Reuses the first free slot, otherwise appends a new one
    public static int link() {
        // Locking the list makes the search for a free slot and the filling of that slot one step
        // for concurrent link calls, so two callers of link cannot receive the same index.
        synchronized (implementations) {
            // Example: with [A, null, B], indexOf gives 1, slot 1 gets the new implementation and
            // 1 is returned. With [A, B] it gives -1, the new one is appended and 2 is returned.
            int i = implementations.indexOf(null);

            if (i < 0) {
                i = implementations.size();
                implementations.add(implementationSupplier.get());
            } else
                implementations.set(i, implementationSupplier.get());

            return i;
        }
    }

    /**
     * The video wrapper later reports finish, abort or error, each tagged with an encoded ad type.
     */
    public static void playInterstitialVideoAd(int link, long l_pointer, long l_ctxPointer) {
        VideoListener l_listener = new NativeVideoListener(l_pointer, l_ctxPointer);
        implementations.get(link).playInterstitialVideoAd(l_listener);
    }

    public static void playRewardedVideoAd(int link, double l_cpmFloor, long l_pointer, long l_ctxPointer) {
        VideoListener l_listener = new NativeVideoListener(l_pointer, l_ctxPointer);
        implementations.get(link).playRewardedVideoAd(l_cpmFloor, l_listener);
    }

    /**
     * Builds a new wrapper instead of finding the one that was added. Wrappers compare equal by
     * their two longs, so removal works when the implementation matches listeners with equals or
     * hashCode.
     */
    public static void removeAdRevenueListener(int link, long l_pointer, long l_ctxPointer) {
        AdRevenueListener l_listener = new NativeAdRevenueListener(l_pointer, l_ctxPointer);
        implementations.get(link).removeAdRevenueListener(l_listener);
    }

    public static void removeInterstitialAdInfoListener(int link, long l_pointer, long l_ctxPointer) {
        AdInfoListener l_listener = new NativeAdInfoListener(l_pointer, l_ctxPointer);
        implementations.get(link).removeInterstitialAdInfoListener(l_listener);
    }

    public static void removeRewardedAdInfoListener(int link, long l_pointer, long l_ctxPointer) {
        AdInfoListener l_listener = new NativeAdInfoListener(l_pointer, l_ctxPointer);
        implementations.get(link).removeRewardedAdInfoListener(l_listener);
    }

    /**
     * Both settings requests use the same NativeAdSettingsListener type, which can forward either
     * kind of answer.
     */
    public static void requestIdfa(int link, long l_pointer, long l_ctxPointer) {
        AdSettingsListener l_listener = new NativeAdSettingsListener(l_pointer, l_ctxPointer);
        implementations.get(link).requestIdfa(l_listener);
    }

    public static void requestLimitAdTracking(int link, long l_pointer, long l_ctxPointer) {
        AdSettingsListener l_listener = new NativeAdSettingsListener(l_pointer, l_ctxPointer);
        implementations.get(link).requestLimitAdTracking(l_listener);
    }

    /**
     * The type arrives as a flagged ordinal. An encoded null or a failed decode reaches the
     * implementation as a null type.
     */
    public static void sendManualConsentToNetwork(int link, byte[] l_type, boolean l_isGranted) {
        ManualConsentNetworkType type = convert_ByteArray_To_ManualConsentNetworkType(l_type);
        implementations.get(link).sendManualConsentToNetwork(type, l_isGranted);
    }

    public static void setCcpaCompliance(int link, boolean l_shouldBeLimited) {
        implementations.get(link).setCcpaCompliance(l_shouldBeLimited);
    }

    public static void setFANAdvertiserTrackingEnabled(int link, boolean l_advertiserTrackingEnabled) {
        implementations.get(link).setFANAdvertiserTrackingEnabled(l_advertiserTrackingEnabled);
    }

    public static void setGdprConsent(int link, boolean l_hasConsent) {
        implementations.get(link).setGdprConsent(l_hasConsent);
    }

    /**
     * Strings cross as they are, without the null-flag encoding used for structured arguments.
     */
    public static void setSegment(int link, String l_segment) {
        implementations.get(link).setSegment(l_segment);
    }

    public static void setTcfConsentString(int link, String l_tcfConsent) {
        implementations.get(link).setTcfConsentString(l_tcfConsent);
    }

    public static void shutdownAdQuality(int link) {
        implementations.get(link).shutdownAdQuality();
    }

    public static void startPlayable(int link, String l_instanceName, long l_pointer, long l_ctxPointer) {
        PlayableListener l_listener = new NativePlayableListener(l_pointer, l_ctxPointer);
        implementations.get(link).startPlayable(l_instanceName, l_listener);
    }

    /**
     * Clears the slot instead of removing it, so other handles keep their indexes and link can
     * reuse this one. No shutdown call is made on the dropped implementation here.
     */
    public static void unlink(int link) {
        if (link < 0 || link >= implementations.size()) {
            ErrorLogger.log("Invalid handle: " + link);
            return;
        }

        implementations.set(link, null);
    }

    public static void validationHelper(int link) {
        implementations.get(link).validationHelper();
    }

    /**
     * Called once per link call to produce the implementation stored in the new or reused slot.
     */
    public interface Supplier {
        AdvertisingProtocol get();
    }

    /**
     * Adapts the Java callback interface to native functions. It holds the two longs given at
     * registration and passes them back unchanged on each callback.
     */
    public static class NativeAdInfoListener implements AdInfoListener {

        /**
         * Never interpreted in Java: the values are only passed to the native methods and compared
         * in equals and hashCode.
         */
        private final long pointer;
        private final long ctxPointer;

        public NativeAdInfoListener(long pointer, long ctxPointer) {
            this.pointer = pointer;
            this.ctxPointer = ctxPointer;
        }

        /**
         * Static accessors that the anonymous Runnables below use to read the fields of the
         * enclosing wrapper.
         */
        public static long getCtxPointer(NativeAdInfoListener listener) {
            return listener.ctxPointer;
        }

        public static long getPointer(NativeAdInfoListener listener) {
            return listener.pointer;
        }

        @Override
        public void onAdInfoChanged(AdInfo adInfo) {
            // Serialized on the calling thread before scheduling, so the Runnable captures only
            // the finished byte array and not the AdInfo object.
            final byte[] l_adInfo = serializeAdInfo(adInfo);

            // A new RenderingThreadRunner is created for each callback and receives the Runnable
            // that makes the native call.
            new RenderingThreadRunner().run(new Runnable() {
                @Override
                public void run() {
                    AndroidAdvertisingProtocol.AdInfoListener_onAdInfoChanged(getPointer(NativeAdInfoListener.this), getCtxPointer(NativeAdInfoListener.this), l_adInfo);
                }
            });
        }

        @Override
        public void onAdLoaded(AdInfo adInfo) {
            final byte[] l_adInfo = serializeAdInfo(adInfo);

            new RenderingThreadRunner().run(new Runnable() {
                @Override
                public void run() {
                    AndroidAdvertisingProtocol.AdInfoListener_onAdLoaded(getPointer(NativeAdInfoListener.this), getCtxPointer(NativeAdInfoListener.this), l_adInfo);
                }
            });
        }

        /**
         * Equal when both longs match. The instanceof check means a wrapper of a different
         * listener type with the same values is not equal.
         */
        @Override
        public boolean equals(Object obj) {
            if (obj instanceof NativeAdInfoListener) {
                NativeAdInfoListener other = (NativeAdInfoListener) obj;
                return pointer == other.pointer && ctxPointer == other.ctxPointer;
            }

            return false;
        }

        @Override
        public int hashCode() {
            // Long.hashCode folds a long to an int as the value XOR its upper 32 bits. For
            // example, pointer 7 and ctxPointer 7 both fold to 7, and 7 XOR 7 gives 0. Equal pairs
            // always give equal hashes, which keeps this consistent with equals.
            return Long.hashCode(this.pointer) ^ Long.hashCode(this.ctxPointer);
        }
    }

    /**
     * Same pattern as NativeAdInfoListener, used for revenue callbacks.
     */
    public static class NativeAdRevenueListener implements AdRevenueListener {

        private final long pointer;
        private final long ctxPointer;

        public NativeAdRevenueListener(long pointer, long ctxPointer) {
            this.pointer = pointer;
            this.ctxPointer = ctxPointer;
        }

        public static long getCtxPointer(NativeAdRevenueListener listener) {
            return listener.ctxPointer;
        }

        public static long getPointer(NativeAdRevenueListener listener) {
            return listener.pointer;
        }

        @Override
        public void onAdRevenueEmpty() {
            // This callback has no payload, so only the two longs reach the native side.
            new RenderingThreadRunner().run(new Runnable() {
                @Override
                public void run() {
                    AndroidAdvertisingProtocol.AdRevenueListener_onAdRevenueEmpty(getPointer(NativeAdRevenueListener.this), getCtxPointer(NativeAdRevenueListener.this));
                }
            });
        }

        @Override
        public void onAdRevenueReceived(ImpressionLevelData impressionLevelData) {
            // Encoded with the writeImpressionLevelData layout before scheduling.
            final byte[] l_impressionLevelData = serializeImpressionLevelData(impressionLevelData);

            new RenderingThreadRunner().run(new Runnable() {
                @Override
                public void run() {
                    AndroidAdvertisingProtocol.AdRevenueListener_onAdRevenueReceived(getPointer(NativeAdRevenueListener.this), getCtxPointer(NativeAdRevenueListener.this), l_impressionLevelData);
                }
            });
        }

        @Override
        public boolean equals(Object obj) {
            if (obj instanceof NativeAdRevenueListener) {
                NativeAdRevenueListener other = (NativeAdRevenueListener) obj;
                return pointer == other.pointer && ctxPointer == other.ctxPointer;
            }

            return false;
        }

        @Override
        public int hashCode() {
            return Long.hashCode(this.pointer) ^ Long.hashCode(this.ctxPointer);
        }
    }

    /**
     * Forwards settings answers: a Boolean that may be null and a plain string.
     */
    public static class NativeAdSettingsListener implements AdSettingsListener {

        private final long pointer;
        private final long ctxPointer;

        public NativeAdSettingsListener(long pointer, long ctxPointer) {
            this.pointer = pointer;
            this.ctxPointer = ctxPointer;
        }

        public static long getCtxPointer(NativeAdSettingsListener listener) {
            return listener.ctxPointer;
        }

        public static long getPointer(NativeAdSettingsListener listener) {
            return listener.pointer;
        }

        @Override
        public void onAdTrackingReceived(Boolean l_limitAdTracking) {
            // The boxed Boolean, which may be null, is encoded by ObjectMapper's converter instead
            // of being passed as a primitive.
            final byte[] l_limitAdTrackingData = com.ellelin.mobile.bridge.ObjectMapper.convert_Boolean_To_ByteArray(l_limitAdTracking);

            new RenderingThreadRunner().run(new Runnable() {
                @Override
                public void run() {
                    AndroidAdvertisingProtocol.AdSettingsListener_onAdTrackingReceived(getPointer(NativeAdSettingsListener.this), getCtxPointer(NativeAdSettingsListener.this), l_limitAdTrackingData);
                }
            });
        }

        @Override
        public void onIdfaReceived(String idfa) {
            // Copied into a final local so the anonymous Runnable can capture it.
            final String l_idfa = idfa;

            new RenderingThreadRunner().run(new Runnable() {
                @Override
                public void run() {
                    AndroidAdvertisingProtocol.AdSettingsListener_onIdfaReceived(getPointer(NativeAdSettingsListener.this), getCtxPointer(NativeAdSettingsListener.this), l_idfa);
                }
            });
        }

        @Override
        public boolean equals(Object obj) {
            if (obj instanceof NativeAdSettingsListener) {
                NativeAdSettingsListener other = (NativeAdSettingsListener) obj;
                return pointer == other.pointer && ctxPointer == other.ctxPointer;
            }

            return false;
        }

        @Override
        public int hashCode() {
            return Long.hashCode(this.pointer) ^ Long.hashCode(this.ctxPointer);
        }
    }

    /**
     * Reports the outcome of initialization. onError sends the error as its flagged ordinal
     * together with the warning text.
     */
    public static class NativeInitializationListener implements InitializationListener {

        private final long pointer;
        private final long ctxPointer;

        public NativeInitializationListener(long pointer, long ctxPointer) {
            this.pointer = pointer;
            this.ctxPointer = ctxPointer;
        }

        public static long getCtxPointer(NativeInitializationListener listener) {
            return listener.ctxPointer;
        }

        public static long getPointer(NativeInitializationListener listener) {
            return listener.pointer;
        }

        @Override
        public void onError(AdvertisingError advertisingError, String warn) {
            final byte[] l_advertisingError = serializeAdvertisingError(advertisingError);
            final String warn_ = warn;

            new RenderingThreadRunner().run(new Runnable() {
                @Override
                public void run() {
                    AndroidAdvertisingProtocol.InitializationListener_onError(getPointer(NativeInitializationListener.this), getCtxPointer(NativeInitializationListener.this), l_advertisingError, warn_);
                }
            });
        }

        @Override
        public void onInitialized() {

            // This callback has no payload, so only the two longs are passed.
            new RenderingThreadRunner().run(new Runnable() {
                @Override
                public void run() {
                    AndroidAdvertisingProtocol.InitializationListener_onInitialized(getPointer(NativeInitializationListener.this), getCtxPointer(NativeInitializationListener.this));
                }
            });
        }

        @Override
        public boolean equals(Object obj) {
            if (obj instanceof NativeInitializationListener) {
                NativeInitializationListener other = (NativeInitializationListener) obj;
                return pointer == other.pointer && ctxPointer == other.ctxPointer;
            }

            return false;
        }

        @Override
        public int hashCode() {
            return Long.hashCode(this.pointer) ^ Long.hashCode(this.ctxPointer);
        }
    }

    /**
     * Carries offer results. Each callback tags its result with the encoded AdvertisingTypes
     * value.
     */
    public static class NativeOfferListener implements OfferListener {

        private final long pointer;
        private final long ctxPointer;

        public NativeOfferListener(long pointer, long ctxPointer) {
            this.pointer = pointer;
            this.ctxPointer = ctxPointer;
        }

        public static long getCtxPointer(NativeOfferListener listener) {
            return listener.ctxPointer;
        }

        public static long getPointer(NativeOfferListener listener) {
            return listener.pointer;
        }

        @Override
        public void onOffersAvailable(AdvertisingTypes adType, AdInfo adInfo) {
            // Both values are encoded before scheduling, and the native method receives them in
            // the same order: type, then info.
            final byte[] l_adType = serializeAdvertisingTypes(adType);
            final byte[] l_adInfo = serializeAdInfo(adInfo);

            new RenderingThreadRunner().run(new Runnable() {
                @Override
                public void run() {
                    AndroidAdvertisingProtocol.OfferListener_onOffersAvailable(getPointer(NativeOfferListener.this), getCtxPointer(NativeOfferListener.this), l_adType, l_adInfo);
                }
            });
        }

        @Override
        public void onOffersError(AdvertisingError advertisingError, String warn, AdvertisingTypes adType) {
            // The native call takes error bytes, text and type bytes, in the same order as this
            // method's parameters.
            final byte[] l_advertisingError = serializeAdvertisingError(advertisingError);
            final String warn_ = warn;
            final byte[] l_adType = serializeAdvertisingTypes(adType);

            new RenderingThreadRunner().run(new Runnable() {
                @Override
                public void run() {
                    AndroidAdvertisingProtocol.OfferListener_onOffersError(getPointer(NativeOfferListener.this), getCtxPointer(NativeOfferListener.this), l_advertisingError, warn_, l_adType);
                }
            });
        }

        @Override
        public void onOffersNotAvailable(AdvertisingTypes adType) {
            final byte[] l_adType = serializeAdvertisingTypes(adType);

            new RenderingThreadRunner().run(new Runnable() {
                @Override
                public void run() {
                    AndroidAdvertisingProtocol.OfferListener_onOffersNotAvailable(getPointer(NativeOfferListener.this), getCtxPointer(NativeOfferListener.this), l_adType);
                }
            });
        }

        @Override
        public boolean equals(Object obj) {
            if (obj instanceof NativeOfferListener) {
                NativeOfferListener other = (NativeOfferListener) obj;
                return pointer == other.pointer && ctxPointer == other.ctxPointer;
            }

            return false;
        }

        @Override
        public int hashCode() {
            return Long.hashCode(this.pointer) ^ Long.hashCode(this.ctxPointer);
        }
    }

    /**
     * For playable callbacks, strings pass through unencoded and only the error is serialized.
     */
    public static class NativePlayableListener implements PlayableListener {

        private final long pointer;
        private final long ctxPointer;

        public NativePlayableListener(long pointer, long ctxPointer) {
            this.pointer = pointer;
            this.ctxPointer = ctxPointer;
        }

        public static long getCtxPointer(NativePlayableListener listener) {
            return listener.ctxPointer;
        }

        public static long getPointer(NativePlayableListener listener) {
            return listener.pointer;
        }

        @Override
        public void onError(AdvertisingError advertisingError, String description, String userId) {
            final byte[] l_advertisingError = serializeAdvertisingError(advertisingError);
            final String description_ = description;
            final String userId_ = userId;

            new RenderingThreadRunner().run(new Runnable() {
                @Override
                public void run() {
                    AndroidAdvertisingProtocol.PlayableListener_onError(getPointer(NativePlayableListener.this), getCtxPointer(NativePlayableListener.this), l_advertisingError, description_, userId_);
                }
            });
        }

        @Override
        public void onLose(String creativeID) {
            final String creativeID_ = creativeID;

            new RenderingThreadRunner().run(new Runnable() {
                @Override
                public void run() {
                    AndroidAdvertisingProtocol.PlayableListener_onLose(getPointer(NativePlayableListener.this), getCtxPointer(NativePlayableListener.this), creativeID_);
                }
            });
        }

        @Override
        public void onWin(String creativeID) {
            final String creativeID_ = creativeID;

            new RenderingThreadRunner().run(new Runnable() {
                @Override
                public void run() {
                    AndroidAdvertisingProtocol.PlayableListener_onWin(getPointer(NativePlayableListener.this), getCtxPointer(NativePlayableListener.this), creativeID_);
                }
            });
        }

        @Override
        public boolean equals(Object obj) {
            if (obj instanceof NativePlayableListener) {
                NativePlayableListener other = (NativePlayableListener) obj;
                return pointer == other.pointer && ctxPointer == other.ctxPointer;
            }

            return false;
        }

        @Override
        public int hashCode() {
            return Long.hashCode(this.pointer) ^ Long.hashCode(this.ctxPointer);
        }
    }

    /**
     * Each video callback reports the ad type as a flagged ordinal; onVideoError also adds the
     * error and the warning text.
     */
    public static class NativeVideoListener implements VideoListener {

        private final long pointer;
        private final long ctxPointer;

        public NativeVideoListener(long pointer, long ctxPointer) {
            this.pointer = pointer;
            this.ctxPointer = ctxPointer;
        }

        public static long getCtxPointer(NativeVideoListener listener) {
            return listener.ctxPointer;
        }

        public static long getPointer(NativeVideoListener listener) {
            return listener.pointer;
        }

        @Override
        public void onVideoAborted(AdvertisingTypes adType) {
            final byte[] l_adType = serializeAdvertisingTypes(adType);

            new RenderingThreadRunner().run(new Runnable() {
                @Override
                public void run() {
                    AndroidAdvertisingProtocol.VideoListener_onVideoAborted(getPointer(NativeVideoListener.this), getCtxPointer(NativeVideoListener.this), l_adType);
                }
            });
        }

        @Override
        public void onVideoError(AdvertisingError advertisingError, String warn, AdvertisingTypes adType) {
            final byte[] l_advertisingError = serializeAdvertisingError(advertisingError);
            final String warn_ = warn;
            final byte[] l_adType = serializeAdvertisingTypes(adType);

            new RenderingThreadRunner().run(new Runnable() {
                @Override
                public void run() {
                    AndroidAdvertisingProtocol.VideoListener_onVideoError(getPointer(NativeVideoListener.this), getCtxPointer(NativeVideoListener.this), l_advertisingError, warn_, l_adType);
                }
            });
        }

        @Override
        public void onVideoFinished(AdvertisingTypes adType) {
            final byte[] l_adType = serializeAdvertisingTypes(adType);

            new RenderingThreadRunner().run(new Runnable() {
                @Override
                public void run() {
                    AndroidAdvertisingProtocol.VideoListener_onVideoFinished(getPointer(NativeVideoListener.this), getCtxPointer(NativeVideoListener.this), l_adType);
                }
            });
        }

        @Override
        public boolean equals(Object obj) {
            if (obj instanceof NativeVideoListener) {
                NativeVideoListener other = (NativeVideoListener) obj;
                return pointer == other.pointer && ctxPointer == other.ctxPointer;
            }

            return false;
        }

        @Override
        public int hashCode() {
            return Long.hashCode(this.pointer) ^ Long.hashCode(this.ctxPointer);
        }
    }

    /**
     * Native entry points bound through JNI. Each one takes the wrapper's pointer and ctxPointer
     * first, then payloads in the encodings written above or plain strings.
     */
    public native static void AdInfoListener_onAdInfoChanged(long l_pointer, long l_ctxPointer, byte[] l_adInfo);
    public native static void AdInfoListener_onAdLoaded(long l_pointer, long l_ctxPointer, byte[] l_adInfo);
    public native static void AdRevenueListener_onAdRevenueEmpty(long l_pointer, long l_ctxPointer);
    public native static void AdRevenueListener_onAdRevenueReceived(long l_pointer, long l_ctxPointer, byte[] l_impressionLevelData);
    /**
     * The parameter named l_isGiven receives the bytes that NativeAdSettingsListener built from
     * its limit-ad-tracking Boolean.
     */
    public native static void AdSettingsListener_onAdTrackingReceived(long l_pointer, long l_ctxPointer, byte[] l_isGiven);
    public native static void AdSettingsListener_onIdfaReceived(long l_pointer, long l_ctxPointer, String l_idfa);
    public native static void InitializationListener_onError(long l_pointer, long l_ctxPointer, byte[] l_type, String l_description);
    public native static void InitializationListener_onInitialized(long l_pointer, long l_ctxPointer);
    public native static void OfferListener_onOffersAvailable(long l_pointer, long l_ctxPointer, byte[] l_adType, byte[] l_adInfo);
    public native static void OfferListener_onOffersError(long l_pointer, long l_ctxPointer, byte[] l_advertisingError, String l_warn, byte[] l_adType);
    public native static void OfferListener_onOffersNotAvailable(long l_pointer, long l_ctxPointer, byte[] l_adType);
    public native static void PlayableListener_onError(long l_pointer, long l_ctxPointer, byte[] l_type, String l_description, String l_userId);
    public native static void PlayableListener_onLose(long l_pointer, long l_ctxPointer, String l_creativeID);
    public native static void PlayableListener_onWin(long l_pointer, long l_ctxPointer, String l_creativeID);
    public native static void VideoListener_onVideoAborted(long l_pointer, long l_ctxPointer, byte[] l_adType);
    public native static void VideoListener_onVideoError(long l_pointer, long l_ctxPointer, byte[] l_type, String l_description, byte[] l_adType);
    public native static void VideoListener_onVideoFinished(long l_pointer, long l_ctxPointer, byte[] l_adType);
}
