/*
 * Static handle registry that lets native code drive FileSystemProtocol objects by int handle.
 * link asks the installed supplier for a new instance and stores it in the first null slot, or at
 * the end if none is free. unlink nulls the slot so its index can be reused. Strings cross the
 * boundary as byte arrays: a boolean null flag, then writeUTF text. String arrays put an int count
 * after the flag.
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

public final class AndroidFileSystemProtocol {
  /**
   * Set by initialize. link calls it, so initialize must run before the first link.
   */
  private static Supplier implementationSupplier;

  /**
   * The list index is the handle and null marks a freed slot. link also locks the list so that
   * finding a slot and filling it happen as one step.
   */
  private static List<FileSystemProtocol> implementations = Collections.synchronizedList(new ArrayList<FileSystemProtocol>());
  private static final ObjectMapper objectMapper = new ObjectMapper();

  public static void initialize(Supplier supplier) {
    AndroidFileSystemProtocol.implementationSupplier = supplier;
  }

  public interface Supplier {
    FileSystemProtocol get();
  }

  private static class ObjectMapper {
    /**
     * Reads only the leading flag and UTF pair and ignores any bytes after it. A true flag gives
     * null, and so does truncated input, because its EOFException is caught below.
     */
    String convert_ByteArray_To_String(byte[] source) {
      try {
        ByteArrayInputStream arrayStream = new ByteArrayInputStream(source);
        DataInputStream stream = new DataInputStream(arrayStream);
        return readString(stream);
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
      // After a false flag comes writeUTF's two-byte length and then modified UTF-8, so "ab" is 00
      // 00 02 61 62.
      boolean isNull = stream.readBoolean();
      return isNull ? null : stream.readUTF();
    }

    void writeStringArray(String[] source, DataOutputStream stream) throws IOException {
      if (source == null) {
        stream.writeBoolean(true);
      } else {
        stream.writeBoolean(false);
        // Elements carry no null flag of their own, so each one must be non-null. The array
        // {"a","b"} becomes 00, then 00 00 00 02, then 00 01 61, then 00 01 62.
        stream.writeInt(source.length);
        for (int pos = 0; pos < source.length; pos++) {
          stream.writeUTF(source[pos]);
        }
      }
    }

  }

  public static int link() {
    synchronized (implementations) {
      // The lowest freed slot is reused first: after handles 0, 1 and 2 and then unlink(1), the
      // next link returns 1.
      int handle = implementations.indexOf(null);
      if (handle < 0) {
        handle = implementations.size();
        implementations.add(implementationSupplier.get());
      } else {
        implementations.set(handle, implementationSupplier.get());
      }
      return handle;
    }
  }

  public static void unlink(int handle) {
    // Only the range is checked, so unlinking a freed slot again just writes null again.
    if (handle < 0 || handle >= implementations.size()) {
      throw new RuntimeException("Invalid handle: " + handle);
    }
    implementations.set(handle, null);
  }

  public static FileSystemProtocol getImplementation(int handle) {
    if (handle < 0 || handle >= implementations.size()) {
      throw new RuntimeException("Invalid handle: " + handle);
    }
    // Returns null for a freed handle.
    return implementations.get(handle);
  }

  public static long freeSpace(int handle) {
    // The forwarding calls index the list directly, without the range check in getImplementation.
    return implementations.get(handle).freeSpace();
  }

  public static byte[] loadResource(int handle, byte[] _bytes) throws IOException {
    // The path is decoded from the flag and UTF layout first. A true flag or malformed bytes reach
    // loadResource as null.
    String result = objectMapper.convert_ByteArray_To_String(_bytes);
    byte[] _result = implementations.get(handle).loadResource(result);
    return _result;
  }

  public static byte[] unzip(int handle, byte[] _bytes, byte[] _path) throws IOException {
    String relativeTargetDirectory = objectMapper.convert_ByteArray_To_String(_path);
    // The zip bytes pass through raw. Only the directory and the returned path list use the codec.
    String[] _result = implementations.get(handle).unzip(_bytes, relativeTargetDirectory);
    byte[] result = objectMapper.convert_StringArray_To_ByteArray(_result);
    return result;
  }

}
