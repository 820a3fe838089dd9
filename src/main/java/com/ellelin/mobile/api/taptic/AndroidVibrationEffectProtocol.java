/*
 * Maps integer handles to vibration effects using the same slot-reuse scheme as the taptic handle
 * table. `link` passes the serialized bytes to the registered supplier, which decodes them into an
 * effect, and `play` looks up the handle and plays it. The supplier is registered by each
 * `BaseAndroidTapticApi` constructor.
 */
package com.ellelin.mobile.api.taptic;

import java.util.List;

import unnamed.Failures;
import unnamed.ListFactory;

/**
 * Keeps vibration effects addressed by integer handles; freed slots are reused.
 */
public final class AndroidVibrationEffectProtocol {

    /**
     * A list index is a handle and a null entry is a freed slot. `link` holds this list's lock
     * while it picks and fills a slot.
     */
    private static List<VibrationEffectProtocol> implementations = ListFactory.newList();

    private static Supplier implementationSupplier;

    public interface Supplier {
        VibrationEffectProtocol get(byte[] bytes);
    }

    public static void initialize(Supplier implementationSupplier) {
        AndroidVibrationEffectProtocol.implementationSupplier = implementationSupplier;
    }

    /**
     * Decoding happens inside the lock, so a decoding failure leaves the list unchanged.
     */
    public static int link(byte[] bytes) {
        synchronized (implementations) {
            int index = implementations.indexOf(null);
            if (index < 0) {
                int handle = implementations.size();
                implementations.add(implementationSupplier.get(bytes));
                return handle;
            } else {
                implementations.set(index, implementationSupplier.get(bytes));
                return index;
            }
        }
    }

    public static VibrationEffectProtocol getImplementation(int handle) {
        if ((handle < 0) || (handle >= implementations.size())) {
            Failures.invalidArgument("Invalid handle: " + handle);
            return null;
        }
        return implementations.get(handle);
    }

    public static void unlink(int handle) {
        if ((handle < 0) || (handle >= implementations.size())) {
            Failures.invalidArgument("Invalid handle: " + handle);
            return;
        }
        implementations.set(handle, null);
    }

    /**
     * No range check here. A bad handle throws from `List.get`, and a freed one throws
     * `NullPointerException`.
     */
    public static void play(int handle) {
        implementations.get(handle).play();
    }

}
