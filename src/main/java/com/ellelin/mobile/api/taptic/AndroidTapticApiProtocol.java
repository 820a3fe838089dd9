/*
 * Maps integer handles to taptic instances so that callers can refer to an instance by number.
 * `initialize` registers the supplier, `link` stores a new instance and returns its handle, and
 * the static feedback methods look the handle up and forward the call. `unlink` frees a slot for
 * later reuse.
 */
package com.ellelin.mobile.api.taptic;

import java.util.List;

import unnamed.Failures;
import unnamed.ListFactory;

/**
 * Keeps taptic implementations addressed by integer handles; freed slots are reused.
 */
public final class AndroidTapticApiProtocol {

    /**
     * A list index is a handle, and a null entry is a freed slot. The list is static and
     * synchronized; link holds its lock while it picks and fills a slot.
     */
    private static List<TapticApiProtocol> implementations = ListFactory.newList();

    /**
     * Stays null until `initialize` is called; `link` calls `get()` on it, so `initialize` has to
     * come first.
     */
    private static Supplier implementationSupplier;

    public interface Supplier {
        TapticApiProtocol get();
    }

    public static void initialize(Supplier implementationSupplier) {
        AndroidTapticApiProtocol.implementationSupplier = implementationSupplier;
    }

    /**
     * Reuses the first freed slot, otherwise appends. With [A, null, B], `indexOf(null)` is 1, so
     * slot 1 is filled and 1 is returned. With [A, B], the new instance goes at index 2 and 2 is
     * returned.
     */
    public static int link() {
        synchronized (implementations) {
            int index = implementations.indexOf(null);
            if (index < 0) {
                int handle = implementations.size();
                implementations.add(implementationSupplier.get());
                return handle;
            } else {
                implementations.set(index, implementationSupplier.get());
                return index;
            }
        }
    }

    public static TapticApiProtocol getImplementation(int handle) {
        // Within range, a freed slot yields null. The `return null` runs only if
        // `Failures.invalidArgument` returns normally.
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
        // The list never shrinks, so handles stay stable and the freed index is handed out by the
        // next `link`.
        implementations.set(handle, null);
    }

    /**
     * These forwarding methods skip the range check. An out-of-range handle makes `List.get` throw
     * `IndexOutOfBoundsException`, and a freed handle throws `NullPointerException`.
     */
    public static void success(int handle) {
        implementations.get(handle).success();
    }

    public static void warning(int handle) {
        implementations.get(handle).warning();
    }

    public static void error(int handle) {
        implementations.get(handle).error();
    }

    public static void light(int handle) {
        implementations.get(handle).light();
    }

    public static void medium(int handle) {
        implementations.get(handle).medium();
    }

    public static void heavy(int handle) {
        implementations.get(handle).heavy();
    }

    public static void selection(int handle) {
        implementations.get(handle).selection();
    }

}
