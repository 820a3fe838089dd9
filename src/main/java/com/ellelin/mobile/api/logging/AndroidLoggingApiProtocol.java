/*
 * Maps integer handles to LoggingApiProtocol implementations. link takes a logger from the
 * supplier that initialize set and returns its index in a static list. debug, info, warn and error
 * look up that index and forward, and unlink clears the slot so a later link can reuse it.
 */
package com.ellelin.mobile.api.logging;

import java.util.List;

import unnamed.ErrorReporter;
import unnamed.MethodNames;
import unnamed.ListFactory;

public final class AndroidLoggingApiProtocol {
    private static List<LoggingApiProtocol> implementations = ListFactory.newList();

    private static Supplier implementationSupplier;

    public interface Supplier {
        LoggingApiProtocol get();
    }


    public static void debug(int handle, String tag, String message) {
        // Indexes without the range check that getImplementation makes, so the handle must be one
        // returned by link and not yet unlinked.
        implementations.get(handle).debug(tag, message);
    }

    public static void error(int handle, String tag, String message) {
        implementations.get(handle).error(tag, message);
    }

    public static LoggingApiProtocol getImplementation(int handle) {
        if (handle >= 0 && handle < implementations.size()) {
            return implementations.get(handle);
        }
        ErrorReporter.report(MethodNames.concat(handle, "Invalid handle: "));
        return null;
    }

    public static void info(int handle, String tag, String message) {
        implementations.get(handle).info(tag, message);
    }

    public static void initialize(Supplier supplier) {
        implementationSupplier = supplier;
    }

    // Reuses the first freed slot, otherwise appends a new one.
    public static int link() {
        synchronized (implementations) {
            // The lock keeps concurrent links from taking the same free slot. Example: [L, null]
            // gives handle 1 by filling the slot, and [L] also gives 1 by appending.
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

    public static void unlink(int handle) {
        if (handle >= 0 && handle < implementations.size()) {
            // Sets the slot to null rather than removing it, keeping the other handles' indexes
            // stable.
            implementations.set(handle, null);
        } else {
            ErrorReporter.report(MethodNames.concat(handle, "Invalid handle: "));
        }
    }

    public static void warn(int handle, String tag, String message) {
        implementations.get(handle).warn(tag, message);
    }
}
