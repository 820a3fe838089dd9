/*
 * Bridges native code to Java offerwall implementations by way of integer handles. Call initialize
 * first to install a Supplier; after that, link() asks the supplier for an implementation, stores
 * it in the shared implementations list and returns its index as the handle, and unlink() clears
 * that slot so a later link() can reuse it. Each entry point takes a handle. It decodes any
 * byte-array arguments into config or segment objects, and it wraps each native (ptr, ctx) pair in
 * a listener. The listener sends every callback back to the matching native method through a
 * RenderingThreadRunner.
 */
package com.ellelin.mobile.api.advertising;

import com.ellelin.mobile.api.advertising.offerwall.OfferwallConfig;
import com.ellelin.mobile.api.advertising.offerwall.OfferwallInitListener;
import com.ellelin.mobile.api.advertising.offerwall.OfferwallRequestListener;
import com.ellelin.mobile.api.advertising.offerwall.OfferwallShowListener;
import com.ellelin.mobile.api.advertising.offerwall.OfferwallUserIdListener;
import com.ellelin.mobile.api.advertising.offerwall.OfferwallUserSegment;
import com.ellelin.mobile.bridge.ObjectMapper;
import com.ellelin.mobile.utils.RenderingThreadRunner;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import unnamed.ErrorReporter;
import unnamed.ListFactory;
import unnamed.Logger;
import unnamed.MethodNames;

/**
 * Extends ObjectMapper, which supplies the readString used by the decoders below; the wire format
 * for strings comes from there.
 */
public final class AndroidOfferwallProtocol extends ObjectMapper {

    /**
     * The list index is the handle given to native code. A null entry marks a slot freed by
     * unlink, and link() fills it again before it grows the list.
     */
    private static List<OfferwallProtocol> implementations;
    /**
     * Stays null until initialize runs, so any link() before that call fails when it calls get()
     * on it.
     */
    private static Supplier implementationSupplier;

    static {
        // Starts with no handles. link() adds to this list, so whatever ListFactory returns has to
        // accept add and set.
        implementations = ListFactory.emptyList();
    }

    /**
     * Decodes a config sent from native code. An IOException, such as a buffer that ends before
     * all fields are read, is reported and turns into null, so init passes a null config on to the
     * implementation instead of failing.
     */
    private static OfferwallConfig convert_ByteArray_To_OfferwallConfig(byte[] buffer) {
        try (DataInputStream stream = new DataInputStream(new ByteArrayInputStream(buffer))) {
            return readOfferwallConfig(stream);
        } catch (IOException e) {
            ErrorReporter.report(e);
            return null;
        }
    }

    /**
     * Same decode-or-null pattern as the config converter, here for a user segment.
     */
    private static OfferwallUserSegment convert_ByteArray_To_OfferwallUserSegment(byte[] buffer) {
        try (DataInputStream stream = new DataInputStream(new ByteArrayInputStream(buffer))) {
            return readOfferwallUserSegment(stream);
        } catch (IOException e) {
            ErrorReporter.report(e);
            return null;
        }
    }

    /**
     * Checks bounds, so a handle outside 0..size-1 logs an error and returns null instead of
     * throwing. A slot freed by unlink still passes the check and returns null.
     */
    public static OfferwallProtocol getImplementation(int instance) {
        if (instance >= 0 && instance < implementations.size()) {
            return implementations.get(instance);
        }
        Logger.error(MethodNames.format(instance, "Invalid handle: "));
        return null;
    }

    /**
     * Unlike getImplementation, this and the other entry points call implementations.get directly.
     * The handle must come from link() and must not have been unlinked, or the call throws.
     */
    public static void init(int instance, byte[] config, final long ptr, final long ctx) {
        OfferwallConfig offerwallConfig = convert_ByteArray_To_OfferwallConfig(config);
        OfferwallInitListener listener = new NativeOfferwallInitListener(ptr, ctx);
        OfferwallProtocol implementation = implementations.get(instance);

        implementation.init(offerwallConfig, listener);
    }

    /**
     * Must run before the first link(), because link() calls get() on this supplier.
     */
    public static void initialize(Supplier supplier) {
        implementationSupplier = supplier;
    }

    public static boolean isOfferwallReady(int instance, String placement) {
        return implementations.get(instance).isOfferwallReady(placement);
    }

    /**
     * Returns the lowest free slot. For [A, null, C] it fills index 1 and returns 1; for [A, B] it
     * appends and returns 2. Only this method locks the list.
     */
    public static int link() {
        synchronized (implementations) {
            // A null entry is a slot that unlink left behind, so reusing it keeps handles dense.
            int index = implementations.indexOf(null);
            if (index < 0) {
                index = implementations.size();
                implementations.add(implementationSupplier.get());
                return index;
            }
            implementations.set(index, implementationSupplier.get());
            return index;
        }
    }

    /**
     * Format: a boolean that is true for a null list, then an int count, then that many strings.
     * For false, 2, "a", "b" the result is ["a", "b"]. A negative count makes the ArrayList
     * constructor throw IllegalArgumentException, which the converters do not catch.
     */
    private static List<String> readListOfStrings(DataInputStream stream) throws IOException {
        if (stream.readBoolean()) {
            return null;
        }
        int count = stream.readInt();
        List<String> list = new ArrayList<String>(count);
        for (int i = 0; i < count; i++) {
            list.add(readString(stream));
        }
        return list;
    }

    /**
     * A leading true flag means a null config. Otherwise the fields are read in a fixed order: sdk
     * key, user id, child-directed flag, child-or-age-unknown flag, then the placement list. The
     * native writer must use the same order, or the fields shift.
     */
    private static OfferwallConfig readOfferwallConfig(DataInputStream stream) throws IOException {
        if (stream.readBoolean()) {
            return null;
        }
        OfferwallConfig result = new OfferwallConfig();
        result.setSdkKey(readString(stream));
        result.setUserId(readString(stream));
        result.setChildDirected(stream.readBoolean());
        result.setChildOrAgeUnknown(stream.readBoolean());
        result.setPlacements(readListOfStrings(stream));
        return result;
    }

    /**
     * A leading true flag means null. Otherwise an int gives the ordinal into
     * OfferwallUserSegment.values(): bytes false, 1 select values()[1].
     */
    private static OfferwallUserSegment readOfferwallUserSegment(DataInputStream stream) throws IOException {
        if (stream.readBoolean()) {
            return null;
        }
        // An ordinal outside the enum range throws ArrayIndexOutOfBoundsException. That is not an
        // IOException, so it escapes the converter.
        return OfferwallUserSegment.values()[stream.readInt()];
    }

    /**
     * The native ptr/ctx pair is wrapped so that the request result goes back to native code when
     * the implementation reports it.
     */
    public static void requestOfferwall(int instance, String placement, final long ptr, final long ctx) {
        OfferwallProtocol implementation = implementations.get(instance);
        OfferwallRequestListener listener = new NativeOfferwallRequestListener(ptr, ctx);

        implementation.requestOfferwall(placement, listener);
    }

    public static void setCcpaCompliance(int instance, boolean isCompliant) {
        implementations.get(instance).setCcpaCompliance(isCompliant);
    }

    public static void setGdprApplies(int instance, boolean isApplied) {
        implementations.get(instance).setGdprApplies(isApplied);
    }

    public static void setUserConsent(int instance, boolean hasConsent) {
        implementations.get(instance).setUserConsent(hasConsent);
    }

    /**
     * Results of setting the user id go back to native code through the wrapped ptr/ctx pair.
     */
    public static void setUserId(int instance, String userId, final long ptr, final long ctx) {
        OfferwallProtocol implementation = implementations.get(instance);
        OfferwallUserIdListener listener = new NativeOfferwallUserIdListener(ptr, ctx);

        implementation.setUserId(userId, listener);
    }

    /**
     * A segment that decodes to null, from a null flag or a read error, is still passed on to the
     * implementation.
     */
    public static void setUserSegment(int instance, byte[] segment) {
        OfferwallUserSegment userSegment = convert_ByteArray_To_OfferwallUserSegment(segment);
        OfferwallProtocol implementation = implementations.get(instance);

        implementation.setUserSegment(userSegment);
    }

    public static void showOfferwall(int instance, String placement, final long ptr, final long ctx) {
        OfferwallProtocol implementation = implementations.get(instance);
        OfferwallShowListener listener = new NativeOfferwallShowListener(ptr, ctx);

        implementation.showOfferwall(placement, listener);
    }

    /**
     * Sets the slot to null instead of removing it, so every other handle keeps its index. An
     * out-of-range handle is only logged.
     */
    public static void unlink(int instance) {
        if (instance >= 0 && instance < implementations.size()) {
            implementations.set(instance, null);
            return;
        }
        Logger.error(MethodNames.format(instance, "Invalid handle: "));
    }

    /**
     * Factory that link() calls once for each new handle.
     */
    public interface Supplier {
        OfferwallProtocol get();
    }

    /**
     * Native receivers for listener callbacks. ptr and ctx are passed back exactly as native code
     * supplied them, so it can find its own listener and context.
     */
    public static native void OfferwallInitListener_onFailure(long ptr, long ctx, String message);

    public static native void OfferwallInitListener_onSuccess(long ptr, long ctx);

    public static native void OfferwallInitListener_onWarning(long ptr, long ctx, String warning);

    public static native void OfferwallRequestListener_onFailure(long ptr, long ctx, String placement, int code, String message);

    public static native void OfferwallRequestListener_onSuccess(long ptr, long ctx, String placement);

    public static native void OfferwallShowListener_onOfferwallClosed(long ptr, long ctx, String placement);

    public static native void OfferwallShowListener_onOfferwallNotReady(long ptr, long ctx, String placement);

    public static native void OfferwallUserIdListener_onSetUserIdFailure(long ptr, long ctx, String message);

    public static native void OfferwallUserIdListener_onSetUserIdSuccess(long ptr, long ctx);

    /**
     * Carries a native (ptr, ctx) pair and turns init callbacks into calls to the matching native
     * methods.
     */
    public static class NativeOfferwallInitListener implements OfferwallInitListener {

        private final long ctxPointer;

        private final long pointer;

        public NativeOfferwallInitListener(final long ptr, final long ctx) {
            this.pointer = ptr;
            this.ctxPointer = ctx;
        }

        /**
         * Static accessors let the anonymous Runnables below read the pair through the enclosing
         * instance.
         */
        public static long getCtxPointer(NativeOfferwallInitListener thiz) {
            return thiz.ctxPointer;
        }

        public static long getPointer(NativeOfferwallInitListener thiz) {
            return thiz.pointer;
        }

        /**
         * Two listeners are equal when both ptr and ctx match, whatever the object identity, so
         * wrappers built from the same native pair can stand in for each other.
         */
        @Override
        public boolean equals(Object o) {
            if (o instanceof NativeOfferwallInitListener) {
                NativeOfferwallInitListener inst = (NativeOfferwallInitListener)o;

                return pointer == inst.pointer && ctxPointer == inst.ctxPointer;
            }
            return false;
        }

        /**
         * XOR of the two hashes. When ptr equals ctx the result is 0, and swapping the pair gives
         * the same hash, which equals still tells apart.
         */
        @Override
        public int hashCode() {
            return Long.hashCode(pointer) ^ Long.hashCode(ctxPointer);
        }

        /**
         * The native call is wrapped in a Runnable and handed to a new RenderingThreadRunner
         * instead of being made directly from the reporting thread. message is captured as final
         * for that Runnable.
         */
        @Override
        public void onFailure(final String message) {
            new RenderingThreadRunner().run(new Runnable() {
                @Override
                public void run() {
                    AndroidOfferwallProtocol.OfferwallInitListener_onFailure(getPointer(NativeOfferwallInitListener.this), getCtxPointer(NativeOfferwallInitListener.this), message);
                }
            });
        }

        @Override
        public void onSuccess() {
            new RenderingThreadRunner().run(new Runnable() {
                @Override
                public void run() {
                    AndroidOfferwallProtocol.OfferwallInitListener_onSuccess(getPointer(NativeOfferwallInitListener.this), getCtxPointer(NativeOfferwallInitListener.this));
                }
            });
        }

        @Override
        public void onWarning(final String message) {
            new RenderingThreadRunner().run(new Runnable() {
                @Override
                public void run() {
                    AndroidOfferwallProtocol.OfferwallInitListener_onWarning(getPointer(NativeOfferwallInitListener.this), getCtxPointer(NativeOfferwallInitListener.this), message);
                }
            });
        }

    }

    /**
     * Same (ptr, ctx) wrapper for request results. failure also forwards the placement and numeric
     * code unchanged.
     */
    public static class NativeOfferwallRequestListener implements OfferwallRequestListener {

        private final long ctxPointer;

        private final long pointer;

        public NativeOfferwallRequestListener(final long ptr, final long ctx) {
            this.pointer = ptr;
            this.ctxPointer = ctx;
        }

        public static long getCtxPointer(NativeOfferwallRequestListener thiz) {
            return thiz.ctxPointer;
        }

        public static long getPointer(NativeOfferwallRequestListener thiz) {
            return thiz.pointer;
        }

        @Override
        public boolean equals(Object o) {
            if (o instanceof NativeOfferwallRequestListener) {
                NativeOfferwallRequestListener inst = (NativeOfferwallRequestListener)o;

                return pointer == inst.pointer && ctxPointer == inst.ctxPointer;
            }
            return false;
        }

        @Override
        public int hashCode() {
            return Long.hashCode(pointer) ^ Long.hashCode(ctxPointer);
        }

        @Override
        public void onFailure(final String placement, final int code, final String message) {
            new RenderingThreadRunner().run(new Runnable() {
                @Override
                public void run() {
                    AndroidOfferwallProtocol.OfferwallRequestListener_onFailure(getPointer(NativeOfferwallRequestListener.this), getCtxPointer(NativeOfferwallRequestListener.this), placement, code, message);
                }
            });
        }

        @Override
        public void onSuccess(final String placement) {
            new RenderingThreadRunner().run(new Runnable() {
                @Override
                public void run() {
                    AndroidOfferwallProtocol.OfferwallRequestListener_onSuccess(getPointer(NativeOfferwallRequestListener.this), getCtxPointer(NativeOfferwallRequestListener.this), placement);
                }
            });
        }

    }

    /**
     * Same wrapper for show results: closed and not-ready events both carry the placement.
     */
    public static class NativeOfferwallShowListener implements OfferwallShowListener {

        private final long ctxPointer;

        private final long pointer;

        public NativeOfferwallShowListener(final long ptr, final long ctx) {
            this.pointer = ptr;
            this.ctxPointer = ctx;
        }

        public static long getCtxPointer(NativeOfferwallShowListener thiz) {
            return thiz.ctxPointer;
        }

        public static long getPointer(NativeOfferwallShowListener thiz) {
            return thiz.pointer;
        }

        @Override
        public boolean equals(Object o) {
            if (o instanceof NativeOfferwallShowListener) {
                NativeOfferwallShowListener inst = (NativeOfferwallShowListener)o;

                return pointer == inst.pointer && ctxPointer == inst.ctxPointer;
            }
            return false;
        }

        @Override
        public int hashCode() {
            return Long.hashCode(pointer) ^ Long.hashCode(ctxPointer);
        }

        @Override
        public void onOfferwallClosed(final String placement) {
            new RenderingThreadRunner().run(new Runnable() {
                @Override
                public void run() {
                    AndroidOfferwallProtocol.OfferwallShowListener_onOfferwallClosed(getPointer(NativeOfferwallShowListener.this), getCtxPointer(NativeOfferwallShowListener.this), placement);
                }
            });
        }

        @Override
        public void onOfferwallNotReady(final String placement) {
            new RenderingThreadRunner().run(new Runnable() {
                @Override
                public void run() {
                    AndroidOfferwallProtocol.OfferwallShowListener_onOfferwallNotReady(getPointer(NativeOfferwallShowListener.this), getCtxPointer(NativeOfferwallShowListener.this), placement);
                }
            });
        }

    }

    /**
     * Same wrapper for the result of setting the user id.
     */
    public static class NativeOfferwallUserIdListener implements OfferwallUserIdListener {

        private final long ctxPointer;

        private final long pointer;

        public NativeOfferwallUserIdListener(final long ptr, final long ctx) {
            this.pointer = ptr;
            this.ctxPointer = ctx;
        }

        public static long getCtxPointer(NativeOfferwallUserIdListener thiz) {
            return thiz.ctxPointer;
        }

        public static long getPointer(NativeOfferwallUserIdListener thiz) {
            return thiz.pointer;
        }

        @Override
        public boolean equals(Object o) {
            if (o instanceof NativeOfferwallUserIdListener) {
                NativeOfferwallUserIdListener inst = (NativeOfferwallUserIdListener)o;

                return pointer == inst.pointer && ctxPointer == inst.ctxPointer;
            }
            return false;
        }

        @Override
        public int hashCode() {
            return Long.hashCode(pointer) ^ Long.hashCode(ctxPointer);
        }

        @Override
        public void onSetUserIdFailure(final String error) {
            new RenderingThreadRunner().run(new Runnable() {
                @Override
                public void run() {
                    AndroidOfferwallProtocol.OfferwallUserIdListener_onSetUserIdFailure(getPointer(NativeOfferwallUserIdListener.this), getCtxPointer(NativeOfferwallUserIdListener.this), error);
                }
            });
        }

        @Override
        public void onSetUserIdSuccess() {
            new RenderingThreadRunner().run(new Runnable() {
                @Override
                public void run() {
                    AndroidOfferwallProtocol.OfferwallUserIdListener_onSetUserIdSuccess(getPointer(NativeOfferwallUserIdListener.this), getCtxPointer(NativeOfferwallUserIdListener.this));
                }
            });
        }

    }

}
