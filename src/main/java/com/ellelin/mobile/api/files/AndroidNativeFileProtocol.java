/*
 * Handle registry that exposes NativeFileProtocol file objects to native code. link decodes a
 * path, asks the supplier for a file object and stores it under the first free handle. The other
 * static methods forward to the object at a handle. Paths, names and child lists cross as a null
 * flag followed by writeUTF text, and arrays put an int count after the flag. File contents pass
 * as plain byte arrays.
 */
package com.ellelin.mobile.api.files;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class AndroidNativeFileProtocol {
  private static Supplier implementationSupplier;

  /**
   * The index is the handle and a null entry is a freed slot. link holds the list's lock while it
   * finds a slot and fills it.
   */
  private static List<NativeFileProtocol> implementations = Collections.synchronizedList(new ArrayList<NativeFileProtocol>());
  private static final ObjectMapper objectMapper = new ObjectMapper();

  public static void initialize(Supplier supplier) {
    AndroidNativeFileProtocol.implementationSupplier = supplier;
  }

  public interface Supplier {
    NativeFileProtocol get(String path);
  }

  private static class ObjectMapper {
    String convert_ByteArray_To_String(byte[] source) {
      // A null array decodes to null, the same as a true flag.
      if (source == null) {
        return null;
      }
      try {
        ByteArrayInputStream arrayStream = new ByteArrayInputStream(source);
        DataInputStream stream = new DataInputStream(arrayStream);
        // Only the first flag and UTF pair is read: 00 00 02 61 62 gives "ab", and 01 gives null.
        // Truncated input throws EOFException, which becomes null.
        return readString(stream);
      } catch (IOException io) {
        return null;
      }
    }

    byte[] convert_String_To_ByteArray(String source) {
      try {
        ByteArrayOutputStream arrayStream = new ByteArrayOutputStream();
        DataOutputStream stream = new DataOutputStream(arrayStream);
        writeString(source, stream);
        // close flushes the data stream, and the byte array stream still returns its bytes
        // afterwards.
        stream.close();
        return arrayStream.toByteArray();
      } catch (IOException io) {
        return null;
      }
    }

    byte[] convert_StringArray_To_ByteArray(String[] source) {
      try {
        ByteArrayOutputStream arrayStream = new ByteArrayOutputStream();
        DataOutputStream stream = new DataOutputStream(arrayStream);
        writeStringArray(source, stream);
        stream.close();
        return arrayStream.toByteArray();
      } catch (IOException io) {
        return null;
      }
    }

    String readString(DataInputStream stream) throws IOException {
      boolean isNull = stream.readBoolean();
      return isNull ? null : stream.readUTF();
    }

    void writeString(String source, DataOutputStream stream) throws IOException {
      if (source == null) {
        stream.writeBoolean(true);
      } else {
        stream.writeBoolean(false);
        // writeUTF rejects text longer than 65535 encoded bytes with UTFDataFormatException, and
        // the convert methods turn that into a null result.
        stream.writeUTF(source);
      }
    }

    void writeStringArray(String[] source, DataOutputStream stream) throws IOException {
      if (source == null) {
        stream.writeBoolean(true);
      } else {
        stream.writeBoolean(false);
        // The count comes right after the false flag. The elements have no flags of their own, so
        // each one must be non-null.
        stream.writeInt(source.length);
        for (int pos = 0; pos < source.length; pos++) {
          stream.writeUTF(source[pos]);
        }
      }
    }

  }

  public static int link(byte[] _path) {
    String path = objectMapper.convert_ByteArray_To_String(_path);
    synchronized (implementations) {
      // Reuses the lowest freed slot: after unlink(0) with handles 0 and 1 live, the next link
      // returns 0.
      int handle = implementations.indexOf(null);
      if (handle < 0) {
        handle = implementations.size();
        // The supplier runs inside the lock, so a slow file object constructor delays other link
        // calls.
        implementations.add(implementationSupplier.get(path));
      } else {
        implementations.set(handle, implementationSupplier.get(path));
      }
      return handle;
    }
  }

  public static void unlink(int handle) {
    // Only the range is checked, so unlinking twice is allowed.
    if (handle < 0 || handle >= implementations.size()) {
      throw new RuntimeException("Invalid handle: " + handle);
    }
    implementations.set(handle, null);
  }

  public static NativeFileProtocol getImplementation(int handle) {
    if (handle < 0 || handle >= implementations.size()) {
      throw new RuntimeException("Invalid handle: " + handle);
    }
    // Returns null for a freed handle. The channel supplier in AndroidFileApiInitializer casts
    // what this returns.
    return implementations.get(handle);
  }

  public static boolean exists(int handle) {
    // The forwarders index the list directly, without the range check above.
    return implementations.get(handle).exists();
  }

  public static boolean isDirectory(int handle) {
    return implementations.get(handle).isDirectory();
  }

  public static boolean create(int handle) throws IOException {
    return implementations.get(handle).create();
  }

  public static boolean mkdir(int handle) {
    return implementations.get(handle).mkdir();
  }

  public static boolean remove(int handle) {
    return implementations.get(handle).remove();
  }

  public static byte[] parent(int handle) {
    String _result = implementations.get(handle).parent();
    // A null parent encodes as a single true byte.
    byte[] result = objectMapper.convert_String_To_ByteArray(_result);
    return result;
  }

  public static byte[] children(int handle) {
    String[] _result = implementations.get(handle).children();
    // A null list encodes as a single true byte. Otherwise the encoding is the flag, then the
    // count, then each name as UTF.
    byte[] result = objectMapper.convert_StringArray_To_ByteArray(_result);
    return result;
  }

  public static int readBytes(int handle, byte[] buf, int len, int capacity) throws IOException {
    return implementations.get(handle).readBytes(buf, len, capacity);
  }

  public static byte[] read(int handle) throws IOException {
    // read and readEncrypted return raw bytes without the codec.
    byte[] _result = implementations.get(handle).read();
    return _result;
  }

  public static byte[] readEncrypted(int handle) throws IOException {
    byte[] _result = implementations.get(handle).readEncrypted();
    return _result;
  }

  public static void writeBytes(int handle, byte[] _bytes, int len, int capacity, boolean append) throws IOException {
    // Writes take the caller's array unencoded. Only strings go through the codec.
    implementations.get(handle).writeBytes(_bytes, len, capacity, append);
  }

  public static void writeEncrypted(int handle, byte[] _bytes, int len, int capacity) throws IOException {
    implementations.get(handle).writeEncrypted(_bytes, len, capacity);
  }

  public static long size(int handle) throws IOException {
    return implementations.get(handle).size();
  }

  public static byte[] getName(int handle) {
    String name = implementations.get(handle).getName();
    // getName, getPath and getAbsolutePath each encode one string with the null flag.
    byte[] _name = objectMapper.convert_String_To_ByteArray(name);
    return _name;
  }

  public static byte[] getPath(int handle) {
    String _result = implementations.get(handle).getPath();
    byte[] result = objectMapper.convert_String_To_ByteArray(_result);
    return result;
  }

  public static byte[] getAbsolutePath(int handle) {
    String _result = implementations.get(handle).getAbsolutePath();
    byte[] result = objectMapper.convert_String_To_ByteArray(_result);
    return result;
  }

}
