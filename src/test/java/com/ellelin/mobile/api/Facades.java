package com.ellelin.mobile.api;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;

/**
 * The static facades keep the SDK of the first launcher in the process, and tests share one
 * process: clearing their static fields lets each test's launcher build its own.
 */
public final class Facades {
    private Facades() {
    }

    public static void clear(Class<?>... facades) throws IllegalAccessException {
        for (Class<?> facade : facades) {
            for (Field field : facade.getDeclaredFields()) {
                if (Modifier.isStatic(field.getModifiers()) && !Modifier.isFinal(field.getModifiers())
                        && !field.getType().isPrimitive()) {
                    field.setAccessible(true);
                    field.set(null, null);
                }
            }
        }
    }
}
