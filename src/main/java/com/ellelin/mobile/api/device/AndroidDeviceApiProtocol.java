/*
 * Exposes a table of DeviceApiProtocol implementations to native code through integer handles,
 * turning each native call into a call on the implementation held at that index. link builds an
 * implementation with the supplier set by initialize and returns its slot. The static pass-through
 * methods use that slot, and unlink clears it so it can be reused. Enum and DisplayMetricsData
 * values cross the boundary as byte arrays that start with a null flag. Native*Listener wrappers
 * carry a native pointer pair the other way, pushing each event through a RenderingThreadRunner
 * into a native callback. Every method shares the implementations list.
 */
package com.ellelin.mobile.api.device;

import com.ellelin.mobile.bridge.ObjectMapper;
import com.ellelin.mobile.utils.MemoryOutputStream;
import com.ellelin.mobile.utils.RenderingThreadRunner;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.util.List;

import unnamed.Errors;
import unnamed.Logger;
import unnamed.MethodNames;
import unnamed.Lists;

public final class AndroidDeviceApiProtocol extends ObjectMapper {

    /**
     * link calls get once for every handle it hands out and stores the result in that slot.
     */
    public static interface Supplier {
        public DeviceApiProtocol get();
    }

    /**
     * Set by initialize; link dereferences it, so initialize must run before the first link or
     * link throws NullPointerException.
     */
    private static Supplier implementationSupplier;
    /**
     * The slot index is the handle that native code holds. unlink leaves null in a slot instead of
     * removing it, so later handles keep their positions and link can refill the gap.
     */
    private static List<DeviceApiProtocol> implementations = Lists.emptyList();

    private static byte[] convert_DeviceFormFactor_To_ByteArray(DeviceFormFactor object) {
        MemoryOutputStream os = new MemoryOutputStream();
        writeDeviceFormFactor(object, os);
        return os.getByteArray();
    }

    /**
     * Encoding is a boolean flag that is true for null, followed by nothing. Otherwise the flag is
     * false and the enum ordinal follows as an int. Because the ordinal ties the wire value to
     * declaration order, reordering DeviceFormFactor constants changes what native code receives.
     */
    private static void writeDeviceFormFactor(DeviceFormFactor object, MemoryOutputStream os) {
        if (object == null) {
            os.writeBoolean(true);
        } else {
            os.writeBoolean(false);
            os.writeInt(object.ordinal());
        }
    }

    private static byte[] convert_Orientation_To_ByteArray(Orientation object) {
        MemoryOutputStream os = new MemoryOutputStream();
        writeOrientation(object, os);
        return os.getByteArray();
    }

    /**
     * Uses the same layout as writeDeviceFormFactor, which is also the layout readOrientation
     * expects. For example, an Orientation with ordinal 2 writes false then 2; readOrientation
     * reads false, then 2, and returns Orientation.values()[2].
     */
    private static void writeOrientation(Orientation object, MemoryOutputStream os) {
        if (object == null) {
            os.writeBoolean(true);
        } else {
            os.writeBoolean(false);
            os.writeInt(object.ordinal());
        }
    }

    /**
     * An empty or truncated array makes readBoolean or readInt throw EOFException. That exception
     * is logged and becomes a null result, so callers see the same value as an encoded null.
     */
    private static Orientation convert_ByteArray_To_Orientation(byte[] array) {
        try (DataInputStream is = new DataInputStream(new ByteArrayInputStream(array))) {
            return readOrientation(is);
        } catch (IOException e) {
            Logger.logError(e);
        }
        return null;
    }

    private static Orientation readOrientation(DataInputStream iStream) throws IOException {
        // An ordinal outside Orientation.values() throws ArrayIndexOutOfBoundsException, which is
        // not an IOException and so passes straight through convert_ByteArray_To_Orientation.
        return (iStream.readBoolean()) ? null : (Orientation.values()[iStream.readInt()]);
    }

    private static byte[] convert_DisplayMetricsData_To_ByteArray(DisplayMetricsData object) {
        MemoryOutputStream os = new MemoryOutputStream();
        writeDisplayMetricsData(object, os);
        return os.getByteArray();
    }

    /**
     * After the null flag the fields go in this order: width, height, dpi, density as a float,
     * then the safe-area bottom, top, left and right. The native reader must decode in exactly
     * this order, so adding a field means changing both sides.
     */
    private static void writeDisplayMetricsData(DisplayMetricsData object, MemoryOutputStream os) {
        if (object == null) {
            os.writeBoolean(true);
        } else {
            os.writeBoolean(false);
            os.writeInt(object.getWidth());
            os.writeInt(object.getHeight());
            os.writeInt(object.getDpi());
            os.writeFloat(object.getDensity());
            os.writeInt(object.getSafeAreaBottom());
            os.writeInt(object.getSafeAreaTop());
            os.writeInt(object.getSafeAreaLeft());
            os.writeInt(object.getSafeAreaRight());
        }
    }

    /**
     * Wraps a native listener, identified by a pointer and a context pointer, as a Java
     * DeviceOrientationListener so that implementations can hold and call it like any other
     * listener.
     */
    public static class NativeDeviceOrientationListener implements DeviceOrientationListener {

        public NativeDeviceOrientationListener(long pointer, long ctxPointer) {
            this.pointer = pointer;
            this.ctxPointer = ctxPointer;
        }

        /**
         * Equality and hashCode use only the pointer pair. This lets the fresh wrapper built by
         * removeDeviceOrientationListener match the one registered earlier through
         * setDeviceOrientationListener for the same native listener.
         */
        @Override
        public boolean equals(Object object) {
            if(!(object instanceof NativeDeviceOrientationListener)) {
                return false;
            }

            NativeDeviceOrientationListener other = ((NativeDeviceOrientationListener)object);
            return this.pointer == other.pointer && this.ctxPointer == other.ctxPointer;
        }

        @Override
        public int hashCode() {
            return Long.hashCode(pointer) ^ Long.hashCode(ctxPointer);
        }

        @Override
        public void onDeviceOrientationChanged(Orientation CurrentInterfaceOrientation, Orientation NewDeviceOrientation) {
            // Both orientations are encoded before the Runnable is built, so the Runnable captures
            // finished byte arrays rather than the enum values.
            final byte[] l_currentInterfaceOrientation = orientationToBytes(CurrentInterfaceOrientation);
            final byte[] l_newDeviceOrientation = orientationToBytes(NewDeviceOrientation);

            // The native call is handed to a new RenderingThreadRunner as a Runnable instead of
            // being made inline here.
            new RenderingThreadRunner().run(new Runnable() { public void run() {
                DeviceOrientationListener_onDeviceOrientationChanged(getPointer(NativeDeviceOrientationListener.this), getCtxPointer(NativeDeviceOrientationListener.this), l_currentInterfaceOrientation, l_newDeviceOrientation);
            }});

        }

        public static long getPointer(NativeDeviceOrientationListener object) {
            return object.pointer;
        }

        public static long getCtxPointer(NativeDeviceOrientationListener object) {
            return object.ctxPointer;
        }

        private final long pointer;
        private final long ctxPointer;
    }

    /**
     * Uses the same pointer-pair wrapper as NativeDeviceOrientationListener, but for media volume
     * on/off events; the boolean needs no encoding and is passed through unchanged.
     */
    public static class NativeMediaVolumeStateListener implements MediaVolumeStateListener {

        public NativeMediaVolumeStateListener(long pointer, long ctxPointer) {
            this.pointer = pointer;
            this.ctxPointer = ctxPointer;
        }

        /**
         * Pointer-pair equality lets removeMediaVolumeStateListener remove a listener by building
         * a new wrapper.
         */
        @Override
        public boolean equals(Object object) {
            if(!(object instanceof NativeMediaVolumeStateListener)) {
                return false;
            }

            NativeMediaVolumeStateListener other = ((NativeMediaVolumeStateListener)object);
            return this.pointer == other.pointer && this.ctxPointer == other.ctxPointer;
        }

        @Override
        public int hashCode() {
            return Long.hashCode(pointer) ^ Long.hashCode(ctxPointer);
        }

        @Override
        public void onMediaVolumeStateChanged(boolean isOn) {

            new RenderingThreadRunner().run(new Runnable() { public void run() {
                MediaVolumeStateListener_onMediaVolumeStateChanged(getPointer(NativeMediaVolumeStateListener.this), getCtxPointer(NativeMediaVolumeStateListener.this), isOn);
            }});

        }

        public static long getPointer(NativeMediaVolumeStateListener object) {
            return object.pointer;
        }

        public static long getCtxPointer(NativeMediaVolumeStateListener object) {
            return object.ctxPointer;
        }

        private final long pointer;
        private final long ctxPointer;
    }

    /**
     * Pointer-pair wrapper for display metrics events. The data is encoded with
     * displayMetricsToBytes, so a null DisplayMetricsData reaches native code as a lone true flag.
     */
    public static class NativeDisplayMetricsChangedListener implements DisplayMetricsChangedListener {

        public NativeDisplayMetricsChangedListener(long pointer, long ctxPointer) {
            this.pointer = pointer;
            this.ctxPointer = ctxPointer;
        }

        @Override
        public boolean equals(Object object) {
            if(!(object instanceof NativeDisplayMetricsChangedListener)) {
                return false;
            }

            NativeDisplayMetricsChangedListener other = ((NativeDisplayMetricsChangedListener)object);
            return this.pointer == other.pointer && this.ctxPointer == other.ctxPointer;
        }

        @Override
        public int hashCode() {
            return Long.hashCode(pointer) ^ Long.hashCode(ctxPointer);
        }

        @Override
        public void onDisplayMetricsChanged(DisplayMetricsData displayMetricsData) {
            // Encoding happens before submission, so the Runnable captures a byte snapshot and
            // later changes to the DisplayMetricsData object do not alter what native code
            // receives.
            final byte[] l_displayMetricsData = displayMetricsToBytes(displayMetricsData);

            new RenderingThreadRunner().run(new Runnable() { public void run() {
                DisplayMetricsChangedListener_onDisplayMetricsChanged(getPointer(NativeDisplayMetricsChangedListener.this), getCtxPointer(NativeDisplayMetricsChangedListener.this), l_displayMetricsData);
            }});

        }

        public static long getPointer(NativeDisplayMetricsChangedListener object) {
            return object.pointer;
        }

        public static long getCtxPointer(NativeDisplayMetricsChangedListener object) {
            return object.ctxPointer;
        }

        private final long pointer;
        private final long ctxPointer;
    }

    /**
     * This is the only accessor here that checks the handle; for an out-of-range index it reports
     * through Errors and returns null. A slot cleared by unlink is still in range, so it returns
     * null without any report.
     */
    public static DeviceApiProtocol getImplementation(int objectHandle) {
        if (objectHandle < 0 || objectHandle >= implementations.size()) {
            Errors.report(MethodNames.concat(objectHandle, "Invalid handle: "));
            return null;
        }

        return (DeviceApiProtocol) implementations.get(objectHandle);
    }

    /**
     * Native entry points for the three listener types. Each receives the pointer pair supplied
     * when the listener was registered, plus the event data.
     */
    public static native void DeviceOrientationListener_onDeviceOrientationChanged(long pointer, long ctxPointer, byte[] currentInterfaceOrientation, byte[] newDeviceOrientation);

    public static native void DisplayMetricsChangedListener_onDisplayMetricsChanged(long pointer, long ctxPointer, byte[] displayMetricsData);

    public static native void MediaVolumeStateListener_onMediaVolumeStateChanged(long pointer, long ctxPointer, boolean isOn);

    public static void initialize(Supplier supplier) {
        implementationSupplier = supplier;
    }

    /**
     * Reuses the lowest free slot before growing the list. For example, with slots [A, null, C],
     * indexOf(null) is 1, so the new implementation goes into slot 1 and 1 is returned. With no
     * null slot, the current list size becomes the handle. Synchronizing on the list makes the
     * search and the store a single step for concurrent link callers.
     */
    public static int link() {
        synchronized (implementations) {
            int result = implementations.indexOf(null);
            if (result < 0) {
                result = implementations.size();
                implementations.add(implementationSupplier.get());
            } else {
                implementations.set(result, implementationSupplier.get());
            }
            return result;
        }
    }

    /**
     * Sets the slot to null rather than removing it, so other handles keep their indices and this
     * slot becomes the next one link fills.
     */
    public static void unlink(int objectHandle) {
        if (objectHandle < 0 || objectHandle >= implementations.size()) {
            Errors.report(MethodNames.concat(objectHandle, "Invalid handle: "));
            return;
        }

        implementations.set(objectHandle, null);
    }

    /**
     * From here on, methods index the list without checks. The handle must come from link and must
     * not have been unlinked; otherwise the call throws IndexOutOfBoundsException for a bad index
     * or NullPointerException for a cleared slot.
     */
    public static void exit(int objectHandle) {
        implementations.get(objectHandle).exit();
    }

    public static byte[] displayMetricsToBytes(DisplayMetricsData displayMetricsData) {
        return convert_DisplayMetricsData_To_ByteArray(displayMetricsData);
    }

    /**
     * Native code identifies the listener only by pointer and context, so the same pair must be
     * passed to removeDisplayMetricsChangedListener for the wrappers to match.
     */
    public static void addDisplayMetricsChangedListener(int objectHandle, long pointer, long context) {
        NativeDisplayMetricsChangedListener l_listener = new NativeDisplayMetricsChangedListener(pointer, context);
        implementations.get(objectHandle).addDisplayMetricsChangedListener(l_listener);
    }

    public static void addMediaVolumeStateListener(int objectHandle, long pointer, long context) {
        NativeMediaVolumeStateListener l_listener = new NativeMediaVolumeStateListener(pointer, context);
        implementations.get(objectHandle).addMediaVolumeStateListener(l_listener);
    }

    public static byte[] orientationToBytes(Orientation currentInterfaceOrientation) {
        return convert_Orientation_To_ByteArray(currentInterfaceOrientation);
    }

    public static String getABI(int objectHandle) {
        return implementations.get(objectHandle).getABI();
    }

    public static String getAppVersion(int objectHandle) {
        return implementations.get(objectHandle).getAppVersion();
    }

    public static String getDefaultLanguage(int objectHandle) {
        return implementations.get(objectHandle).getDefaultLanguage();
    }

    public static String getDeviceId(int objectHandle) {
        return implementations.get(objectHandle).getDeviceId();
    }

    /**
     * A null result from the implementation is still encoded, as an array holding only the flag,
     * so native code must check the flag before reading any fields.
     */
    public static byte[] getDisplayMetricsData(int objectHandle) {
        return convert_DisplayMetricsData_To_ByteArray(implementations.get(objectHandle).getDisplayMetricsData());
    }

    public static byte[] getFormFactor(int objectHandle) {
        return convert_DeviceFormFactor_To_ByteArray(implementations.get(objectHandle).getFormFactor());
    }

    public static byte[] getGameInterfaceOrientation(int objectHandle) {
        return convert_Orientation_To_ByteArray(implementations.get(objectHandle).getGameInterfaceOrientation());
    }

    public static String getInfo(int objectHandle, String infoKey, String fallback) {
        return implementations.get(objectHandle).getInfo(infoKey, fallback);
    }

    /**
     * This no-key overload returns the whole map, encoded by ObjectMapper's map converter, while
     * the keyed overload above passes infoKey and fallback straight through.
     */
    public static byte[] getInfo(int objectHandle) {
        return ObjectMapper.convert_StringToStringMap_To_ByteArray(implementations.get(objectHandle).getInfo());
    }

    public static String getInstallSource(int objectHandle) {
        return implementations.get(objectHandle).getInstallSource();
    }

    public static String getLocale(int objectHandle) {
        return implementations.get(objectHandle).getLocale();
    }

    public static String getTimeZone(int objectHandle) {
        return implementations.get(objectHandle).getTimeZone();
    }

    public static int getTimeZoneRawOffset(int objectHandle) {
        return implementations.get(objectHandle).getTimeZoneRawOffset();
    }

    public static boolean isMediaVolumeListenerAvailable(int objectHandle) {
        return implementations.get(objectHandle).isMediaVolumeListenerAvailable();
    }

    public static boolean isMediaVolumeOn(int objectHandle) {
        return implementations.get(objectHandle).isMediaVolumeOn();
    }

    /**
     * Removal matches on both pointer and context, so a wrapper with the same pointer but a
     * different context does not equal the registered one.
     */
    public static void removeDeviceOrientationListener(int objectHandle, long pointer, long context) {
        NativeDeviceOrientationListener l_listener = new NativeDeviceOrientationListener(pointer, context);
        implementations.get(objectHandle).removeDeviceOrientationListener(l_listener);
    }

    public static void removeDisplayMetricsChangedListener(int objectHandle, long pointer, long context) {
        NativeDisplayMetricsChangedListener l_listener = new NativeDisplayMetricsChangedListener(pointer, context);
        implementations.get(objectHandle).removeDisplayMetricsChangedListener(l_listener);
    }

    public static void removeMediaVolumeStateListener(int objectHandle, long pointer, long context) {
        NativeMediaVolumeStateListener l_listener = new NativeMediaVolumeStateListener(pointer, context);
        implementations.get(objectHandle).removeMediaVolumeStateListener(l_listener);
    }

    public static void setAsymmetricLandscapeInsetsEnabled(int objectHandle, boolean enabled) {
        implementations.get(objectHandle).setAsymmetricLandscapeInsetsEnabled(enabled);
    }

    public static void setDeviceOrientationListener(int objectHandle, long pointer, long context) {
        NativeDeviceOrientationListener l_listener = new NativeDeviceOrientationListener(pointer, context);
        implementations.get(objectHandle).setDeviceOrientationListener(l_listener);
    }

    /**
     * A decoding failure becomes a null Orientation, which is still passed on to the
     * implementation.
     */
    public static void setGameInterfaceOrientation(int objectHandle, byte[] interfaceOrientation) {
        Orientation l_interfaceOrientation = convert_ByteArray_To_Orientation(interfaceOrientation);
        implementations.get(objectHandle).setGameInterfaceOrientation(l_interfaceOrientation);
    }

    public static void setGameLoadingStage(int objectHandle, int stage) {
        implementations.get(objectHandle).setGameLoadingStage(stage);
    }
}
