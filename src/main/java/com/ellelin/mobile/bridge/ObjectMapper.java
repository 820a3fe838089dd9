/*
 * Works in two layers: readString, readInteger, writeString and writeStringArray handle one value
 * on a stream the caller owns, while the convert_ methods each build or read a whole byte array on
 * a stream of their own. The map codec builds on writeString and readString, so map keys and
 * values carry null flags while array elements do not. Nothing in the bytes names a field, so
 * encoder and decoder must agree on order.
 */
package com.ellelin.mobile.bridge;

import com.ellelin.mobile.utils.MemoryOutputStream;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import unnamed.ExceptionReporter;

/**
 * Shared codec of the *Protocol bridges. Every value starts with a boolean that is true for null;
 * a non-null value follows in DataOutput form: a string via writeUTF, an array or map as an int
 * count and then its elements (string array elements via writeUTF, map keys and values as
 * strings with their own null flag). Decoders return null when the bytes cannot be read; the
 * failure is reported.
 */
public class ObjectMapper {

    /**
     * Reads the null flag and, only when it is false, a modified UTF-8 string led by its two-byte
     * length; an early end of stream throws EOFException.
     */
    public static String readString(DataInputStream stream) throws IOException {
        boolean isNull = stream.readBoolean();
        return isNull ? null : stream.readUTF();
    }

    /**
     * Same flag scheme around a four-byte big-endian int: bytes 00 00 00 00 07 give 7, a single
     * byte 01 gives null.
     */
    public static Integer readInteger(DataInputStream stream) throws IOException {
        boolean isNull = stream.readBoolean();
        return isNull ? null : stream.readInt();
    }

    public static void writeString(String value, MemoryOutputStream stream) {
        if (value == null) {
            stream.writeBoolean(true);
        } else {
            stream.writeBoolean(false);
            stream.writeUTF(value);
        }
    }

    /**
     * Elements carry no null flag of their own, matching convert_ByteArray_To_StringArray, which
     * reads each with readUTF.
     */
    public static void writeStringArray(String[] value, MemoryOutputStream stream) {
        if (value == null) {
            stream.writeBoolean(true);
        } else {
            stream.writeBoolean(false);
            stream.writeInt(value.length);
            for (String item : value) {
                stream.writeUTF(item);
            }
        }
    }

    /**
     * A value takes two bytes and null one: true is 00 01, false is 00 00, null is 01.
     */
    public static byte[] convert_Boolean_To_ByteArray(Boolean value) {
        MemoryOutputStream stream = new MemoryOutputStream();
        if (value == null) {
            stream.writeBoolean(true);
        } else {
            stream.writeBoolean(false);
            stream.writeBoolean(value);
        }
        return stream.getByteArray();
    }

    /**
     * Flag, count, then each int: {3, 5} becomes 00, 00000002, 00000003, 00000005, thirteen bytes
     * in all.
     */
    public static byte[] convert_IntArray_To_ByteArray(int[] value) {
        MemoryOutputStream stream = new MemoryOutputStream();
        if (value == null) {
            stream.writeBoolean(true);
        } else {
            stream.writeBoolean(false);
            stream.writeInt(value.length);
            for (int item : value) {
                stream.writeInt(item);
            }
        }
        return stream.getByteArray();
    }

    /**
     * Entries follow the map's iteration order, so two equal maps may encode to different bytes.
     */
    public static byte[] convert_StringToStringMap_To_ByteArray(Map<String, String> value) {
        MemoryOutputStream stream = new MemoryOutputStream();
        if (value == null) {
            stream.writeBoolean(true);
        } else {
            stream.writeBoolean(false);
            stream.writeInt(value.size());
            for (Map.Entry<String, String> entry : value.entrySet()) {
                writeString(entry.getKey(), stream);
                writeString(entry.getValue(), stream);
            }
        }
        return stream.getByteArray();
    }

    /**
     * A leading true flag returns null before any count is read; duplicate keys collapse in the
     * HashMap, the later value winning.
     */
    public static Map<String, String> convert_ByteArray_To_StringToStringMap(byte[] bytes) {
        try (DataInputStream stream = new DataInputStream(new ByteArrayInputStream(bytes))) {
            if (stream.readBoolean()) {
                return null;
            }
            int size = stream.readInt();
            Map<String, String> result = new HashMap<>();
            for (int i = 0; i < size; i++) {
                // The key is read before its value, the order writeString wrote them in.
                String key = readString(stream);
                result.put(key, readString(stream));
            }
            return result;
        } catch (IOException e) {
            ExceptionReporter.report(e);
            return null;
        }
    }

    public static String[] convert_ByteArray_To_StringArray(byte[] bytes) {
        try (DataInputStream stream = new DataInputStream(new ByteArrayInputStream(bytes))) {
            if (stream.readBoolean()) {
                return null;
            }
            // The array is sized from the count before any element is read, then filled in order.
            String[] result = new String[stream.readInt()];
            for (int i = 0; i < result.length; i++) {
                result[i] = stream.readUTF();
            }
            return result;
        } catch (IOException e) {
            ExceptionReporter.report(e);
            return null;
        }
    }
}
