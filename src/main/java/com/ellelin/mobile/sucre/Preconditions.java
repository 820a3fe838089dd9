/*
 * Static null and condition checks that throw RuntimeException with the given message.
 */
package com.ellelin.mobile.sucre;

import java.util.ArrayList;
import java.util.List;

public class Preconditions {

    /**
     * With willRescue set, a null object still fails, but " Rescue unsupported" is appended to the
     * message. When the argument's static type is a List, the List overload below is picked
     * instead.
     */
    public static <T> T checkNotNull(T object, String message, boolean willRescue) {
        if (object == null && willRescue) {
            return tryRescueNull(object, message);
        }
        if (object == null) {
            throw new RuntimeException(message);
        }
        return object;
    }

    /**
     * For a null list with willRescue set, this returns a new empty ArrayList cast to T instead of
     * throwing.
     */
    public static <K, T extends List<K>> T checkNotNull(T list, String message, boolean willRescue) {
        if (list == null && willRescue) {
            return tryRescueNull(list, message);
        }
        if (list == null) {
            throw new RuntimeException(message);
        }
        return list;
    }

    public static <T> T checkNotNull(T object, String message) {
        return checkNotNull(object, message, false);
    }

    private static <T> T tryRescueNull(T object, String message) {
        throw new RuntimeException(message + " Rescue unsupported");
    }

    private static <K, T extends List<K>> T tryRescueNull(List<K> list, String message) {
        return (T) new ArrayList<K>();
    }

    public static void stopIf(boolean condition, String message) {
        if (condition) {
            throw new RuntimeException(message);
        }
    }

    public static void logIf(boolean condition, String message) {
    }

    public static void logIf(boolean condition, String message, Class object) {
    }

    /**
     * Gives the same result as Option.getOrElse(object, defaultValue).
     */
    public static <T> T defaultIfNull(T object, T defaultValue) {
        return object != null ? object : defaultValue;
    }
}
