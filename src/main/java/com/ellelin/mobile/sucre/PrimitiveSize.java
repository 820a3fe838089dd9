/*
 * Byte sizes for Java primitive types, looked up either by Class or by the static type of a value,
 * plus constants for unsigned ranges.
 */
package com.ellelin.mobile.sucre;

import java.util.Map;

public class PrimitiveSize {

    private static Map<Class<? extends Number>, Integer> primitiveSizeTable;

    public static final int bitsInByte = 8;
    public static final int sizeOfByte = 1;
    public static final int sizeOfFloat = 4;
    public static final int sizeOfShort = 2;
    public static final int sizeOfLong = 8;
    public static final int sizeOfInt = 4;
    public static final int sizeOfDouble = 8;
    public static final int sizeOfObject = 4;
    /**
     * All 32 bits set; read as unsigned, this is 4294967295, the largest unsigned int.
     */
    public static final int MAX_UNSIGNED_INT = -1;
    public static final int MAX_UNSIGNED_CHAR = 255;
    public static final int MAX_UNSIGNED_SHORT = 65535;

    /**
     * Non-primitive classes, arrays included, count as sizeOfObject, which is 4. boolean counts as
     * one byte, char as two and void as zero.
     */
    static public int sizeOf(Class clazz) {
        if (!clazz.isPrimitive())
            return sizeOfObject;
        if (clazz == byte.class)
            return sizeOfByte;
        if (clazz == boolean.class)
            return sizeOfByte;
        else if (clazz == short.class)
            return sizeOfShort;
        else if (clazz == int.class)
            return sizeOfInt;
        else if (clazz == char.class)
            return sizeOfShort;
        else if (clazz == long.class)
            return sizeOfLong;
        else if (clazz == float.class)
            return sizeOfFloat;
        else if (clazz == double.class)
            return sizeOfDouble;
        else if (clazz == void.class)
            return 0;
        throw new RuntimeException("Unknown primitive class: " + clazz.getSimpleName());
    }

    /**
     * The overload is chosen by the argument's static type at compile time. A char argument has no
     * overload of its own and widens to int, so it gives 4 rather than the 2 that
     * sizeOf(char.class) returns.
     */
    static public int sizeOf(byte b) {
        return sizeOfByte;
    }

    static public int sizeOf(int s) {
        return sizeOfInt;
    }

    static public int sizeOf(short s) {
        return sizeOfShort;
    }

    static public int sizeOf(float f) {
        return sizeOfFloat;
    }

    static public int sizeOf(double d) {
        return sizeOfDouble;
    }

    static public int sizeOf(long l) {
        return sizeOfLong;
    }
}
