/*
 * Bridges native code to UserInteractionApiProtocol objects through integer handles. link asks the
 * registered supplier for an implementation and stores it in a static list, and its index becomes
 * the handle. The static dispatch methods look up that handle and forward the call, and unlink
 * empties the slot so it can be used again. Native listener registrations are wrapped in
 * NativeInputListener or NativeMotionEventListener, keyed by a pointer pair, and their callbacks
 * return through the native methods via RenderingThreadRunner. Motion events are flattened into a
 * byte array, with a null flag before each nullable value, and initialize must be called before
 * link.
 */
package com.ellelin.mobile.api.interaction;

import com.ellelin.mobile.bridge.ObjectMapper;
import com.ellelin.mobile.utils.MemoryOutputStream;
import com.ellelin.mobile.utils.RenderingThreadRunner;
import com.ellelin.mobile.utils.input.InputListener;
import com.ellelin.mobile.utils.input.MotionEventData;
import com.ellelin.mobile.utils.input.MotionEventListener;
import com.ellelin.mobile.utils.input.MotionEventType;

import java.util.List;

import unnamed.ErrorReporter;
import unnamed.MethodNames;
import unnamed.ListFactory;

public final class AndroidUserInteractionApiProtocol extends ObjectMapper {
    /**
     * Slot list indexed by handle, where a null entry marks a handle freed by unlink and open for
     * link to reuse.
     */
    private static List<UserInteractionApiProtocol> implementations = ListFactory.newList();

    /**
     * Set by initialize and called by link for every new handle, so it must be set before the
     * first link.
     */
    private static Supplier implementationSupplier;

    public interface Supplier {
        UserInteractionApiProtocol get();
    }

    /**
     * Implemented natively, and pointer and ctxPointer are the values the native side gave when it
     * registered the listener.
     */
    public static native void InputListener_onFinished(long pointer, long ctxPointer, String text);

    public static native void InputListener_onTextChanged(long pointer, long ctxPointer, String text);

    public static native void MotionEventListener_onMotionEvent(long pointer, long ctxPointer, byte[] eventData);

    public static byte[] serializeMotionEventData(MotionEventData motionEventData) {
        return convert_MotionEventData_To_ByteArray(motionEventData);
    }

    public static void addMotionEventListener(int handle, long pointer, long ctxPointer) {
        // Unlike getImplementation, this makes no range check, so the handle must be a live one
        // returned by link.
        implementations.get(handle).addMotionEventListener(new NativeMotionEventListener(pointer, ctxPointer));
    }

    public static void addTextInputListener(int handle, long pointer, long ctxPointer) {
        implementations.get(handle).addTextInputListener(new NativeInputListener(pointer, ctxPointer));
    }

    private static byte[] convert_MotionEventData_To_ByteArray(MotionEventData motionEventData) {
        MemoryOutputStream memoryOutputStream = new MemoryOutputStream();
        writeMotionEventData(motionEventData, memoryOutputStream);
        return memoryOutputStream.getByteArray();
    }

    public static void finishTextInput(int handle) {
        implementations.get(handle).finishTextInput();
    }

    public static UserInteractionApiProtocol getImplementation(int handle) {
        // An out-of-range handle is reported through ErrorReporter and yields null, and a freed
        // slot is in range but also yields null.
        if (handle >= 0 && handle < implementations.size()) {
            return implementations.get(handle);
        }
        ErrorReporter.report(MethodNames.concat(handle, "Invalid handle: "));
        return null;
    }

    public static void initialize(Supplier supplier) {
        implementationSupplier = supplier;
    }

    // Reuses the first freed slot, otherwise appends a new one.
    public static int link() {
        // Locking the list keeps two concurrent links from claiming the same free slot or
        // appending at the same index.
        synchronized (implementations) {
            // Example: with slots [A, null, B], indexOf finds 1, so the new implementation fills
            // slot 1 and 1 is returned. With [A, B] there is no null, so it is appended and the
            // old size 2 becomes the handle.
            int handle = implementations.indexOf(null);
            if (handle < 0) {
                int size = implementations.size();
                implementations.add(implementationSupplier.get());
                return size;
            }
            implementations.set(handle, implementationSupplier.get());
            return handle;
        }
    }

    public static void removeMotionEventListener(int handle, long pointer, long ctxPointer) {
        // Builds a new wrapper from the same pointer pair, and removal works because wrappers
        // compare equal by pointer and ctxPointer, not by identity.
        implementations.get(handle).removeMotionEventListener(new NativeMotionEventListener(pointer, ctxPointer));
    }

    public static void removeTextInputListener(int handle, long pointer, long ctxPointer) {
        implementations.get(handle).removeTextInputListener(new NativeInputListener(pointer, ctxPointer));
    }

    public static void startTextInput(int handle, String text, boolean multiline) {
        implementations.get(handle).startTextInput(text, multiline);
    }

    public static void unlink(int handle) {
        if (handle >= 0 && handle < implementations.size()) {
            // Sets the slot to null instead of removing it, so the handles of later slots keep
            // their indexes.
            implementations.set(handle, null);
        } else {
            ErrorReporter.report(MethodNames.concat(handle, "Invalid handle: "));
        }
    }

    // Each value is preceded by a flag that is true when the value is null.
    private static void writeInteger(Integer num, MemoryOutputStream memoryOutputStream) {
        if (num == null) {
            memoryOutputStream.writeBoolean(true);
            return;
        }
        memoryOutputStream.writeBoolean(false);
        memoryOutputStream.writeInt(num.intValue());
    }

    private static void writeListOfIntegers(List<Integer> list, MemoryOutputStream memoryOutputStream) {
        // The layout is a null flag, then the size as an int, then each element written by
        // writeInteger with its own null flag. Example: [3, null] writes false, 2, false, 3, true.
        if (list == null) {
            memoryOutputStream.writeBoolean(true);
            return;
        }
        memoryOutputStream.writeBoolean(false);
        int size = list.size();
        memoryOutputStream.writeInt(size);
        for (int i = 0; i < size; i++) {
            writeInteger(list.get(i), memoryOutputStream);
        }
    }

    /**
     * The order of these writes is the byte layout: type, x, y, coordinates, id, pointer ids,
     * force, key code, key char, wheel delta. Reordering or inserting a field shifts every later
     * value for whatever reads the array.
     */
    private static void writeMotionEventData(MotionEventData motionEventData, MemoryOutputStream memoryOutputStream) {
        if (motionEventData == null) {
            memoryOutputStream.writeBoolean(true);
            return;
        }
        memoryOutputStream.writeBoolean(false);
        writeMotionEventType(motionEventData.getMotionEventType(), memoryOutputStream);
        memoryOutputStream.writeInt(motionEventData.getX());
        memoryOutputStream.writeInt(motionEventData.getY());
        writeListOfIntegers(motionEventData.getCoordinates(), memoryOutputStream);
        memoryOutputStream.writeInt(motionEventData.getId());
        writeListOfIntegers(motionEventData.getPointerIds(), memoryOutputStream);
        memoryOutputStream.writeFloat(motionEventData.getForce());
        memoryOutputStream.writeInt(motionEventData.getKeyCode());
        ObjectMapper.writeString(motionEventData.getKeyChar(), memoryOutputStream);
        memoryOutputStream.writeInt(motionEventData.getWheelDelta());
    }

    private static void writeMotionEventType(MotionEventType motionEventType, MemoryOutputStream memoryOutputStream) {
        if (motionEventType == null) {
            memoryOutputStream.writeBoolean(true);
            return;
        }
        memoryOutputStream.writeBoolean(false);
        // Writes the enum's declaration position, so reordering MotionEventType's constants
        // changes the number sent for each type.
        memoryOutputStream.writeInt(motionEventType.ordinal());
    }

    public static class NativeInputListener implements InputListener {
        private final long ctxPointer;
        private final long pointer;

        public NativeInputListener(long pointer, long ctxPointer) {
            this.pointer = pointer;
            this.ctxPointer = ctxPointer;
        }

        public static long getCtxPointer(NativeInputListener nativeInputListener) {
            return nativeInputListener.ctxPointer;
        }

        public static long getPointer(NativeInputListener nativeInputListener) {
            return nativeInputListener.pointer;
        }

        @Override
        public boolean equals(Object obj) {
            // Two wrappers are equal when both pointer and ctxPointer match, which lets a remove
            // built from the same pair match the wrapper added earlier.
            if (!(obj instanceof NativeInputListener)) {
                return false;
            }
            NativeInputListener nativeInputListener = (NativeInputListener) obj;
            if (this.pointer != nativeInputListener.pointer || this.ctxPointer != nativeInputListener.ctxPointer) {
                return false;
            }
            return true;
        }

        @Override
        public int hashCode() {
            // Mixes both pointers so that equal wrappers hash alike, which keeps hashCode
            // consistent with equals.
            return Long.hashCode(this.pointer) ^ Long.hashCode(this.ctxPointer);
        }

        @Override
        public void onFinished(final String text) {
            // Each callback goes to a new RenderingThreadRunner instead of calling the native
            // method directly on the caller's thread.
            new RenderingThreadRunner().run(new Runnable() {
                @Override
                public void run() {
                    AndroidUserInteractionApiProtocol.InputListener_onFinished(NativeInputListener.getPointer(NativeInputListener.this), NativeInputListener.getCtxPointer(NativeInputListener.this), text);
                }
            });
        }

        @Override
        public void onTextChanged(final String text) {
            new RenderingThreadRunner().run(new Runnable() {
                @Override
                public void run() {
                    AndroidUserInteractionApiProtocol.InputListener_onTextChanged(NativeInputListener.getPointer(NativeInputListener.this), NativeInputListener.getCtxPointer(NativeInputListener.this), text);
                }
            });
        }
    }

    public static class NativeMotionEventListener implements MotionEventListener {
        private final long ctxPointer;
        private final long pointer;

        public NativeMotionEventListener(long pointer, long ctxPointer) {
            this.pointer = pointer;
            this.ctxPointer = ctxPointer;
        }

        public static long getCtxPointer(NativeMotionEventListener nativeMotionEventListener) {
            return nativeMotionEventListener.ctxPointer;
        }

        public static long getPointer(NativeMotionEventListener nativeMotionEventListener) {
            return nativeMotionEventListener.pointer;
        }

        @Override
        public boolean equals(Object obj) {
            // Same pointer-pair equality as NativeInputListener, which removeMotionEventListener
            // depends on to clear the held listener.
            if (!(obj instanceof NativeMotionEventListener)) {
                return false;
            }
            NativeMotionEventListener nativeMotionEventListener = (NativeMotionEventListener) obj;
            if (this.pointer != nativeMotionEventListener.pointer || this.ctxPointer != nativeMotionEventListener.ctxPointer) {
                return false;
            }
            return true;
        }

        @Override
        public int hashCode() {
            return Long.hashCode(this.pointer) ^ Long.hashCode(this.ctxPointer);
        }

        @Override
        public void onMotionEvent(MotionEventData motionEventData) {
            // Serializes before handing off, so the bytes hold the event's values at this moment
            // and the Runnable keeps only the array, not the event.
            final byte[] l_eventData = AndroidUserInteractionApiProtocol.serializeMotionEventData(motionEventData);
            new RenderingThreadRunner().run(new Runnable() {
                @Override
                public void run() {
                    AndroidUserInteractionApiProtocol.MotionEventListener_onMotionEvent(NativeMotionEventListener.getPointer(NativeMotionEventListener.this), NativeMotionEventListener.getCtxPointer(NativeMotionEventListener.this), l_eventData);
                }
            });
        }
    }
}
