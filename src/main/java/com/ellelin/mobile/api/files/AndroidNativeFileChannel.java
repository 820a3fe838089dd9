/*
 * Handle registry through which native code opens and drives NativeFileChannel objects
 * asynchronously. link builds a channel from a file-protocol handle through the supplier and
 * stores it in the first free slot. Each read or write wraps the caller's two native pointers in a
 * NativeCompletionHandler. That handler reports back through the native CompletionHandler_
 * methods, posted via RenderingThreadRunner. Error text is sent as a null flag followed by a
 * writeUTF string.
 */
package com.ellelin.mobile.api.files;

import com.ellelin.mobile.utils.RenderingThreadRunner;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class AndroidNativeFileChannel {
  private static Supplier implementationSupplier;

  /**
   * The index is the handle. A null entry is a freed slot, and link refills it before growing the
   * list.
   */
  private static List<NativeFileChannel> implementations = Collections.synchronizedList(new ArrayList<NativeFileChannel>());
  private static final ObjectMapper objectMapper = new ObjectMapper();

  public static void initialize(Supplier supplier) {
    AndroidNativeFileChannel.implementationSupplier = supplier;
  }

  public interface Supplier {
    /**
     * The int is the value passed to link. The initializer's supplier treats it as an
     * AndroidNativeFileProtocol handle.
     */
    NativeFileChannel get(int aFileProtocol);
  }

  /**
   * Both longs come from the read or write call and are handed back exactly as received.
   */
  public static native void CompletionHandler_completed(long _completedPointer, long implPointer, int bytesTransferred, byte[] attachment);

  public static native void CompletionHandler_failed(long _failedPointer, long implPointer, byte[] error);

  private static class ObjectMapper {
    byte[] convert_String_To_ByteArray(String source) {
      try {
        ByteArrayOutputStream arrayStream = new ByteArrayOutputStream();
        DataOutputStream stream = new DataOutputStream(arrayStream);
        writeString(source, stream);
        stream.close();
        return arrayStream.toByteArray();
      } catch (IOException io) {
        return null;
      }
    }

    void writeString(String source, DataOutputStream stream) throws IOException {
      // A null error becomes a single true byte. Otherwise a false byte comes first, then the UTF
      // text.
      if (source == null) {
        stream.writeBoolean(true);
      } else {
        stream.writeBoolean(false);
        stream.writeUTF(source);
      }
    }

  }

  /**
   * Adapts CompletionHandler to the native callbacks and carries the pointer pair from the call
   * that created it.
   */
  private static class NativeCompletionHandler implements CompletionHandler {
    private final long pointer;
    private final long ctxPointer;

    NativeCompletionHandler(long pointer, long ctx) {
      this.pointer = pointer;
      this.ctxPointer = ctx;
    }

    @Override
    public void completed(final int result, final byte[] attachment) {
      // Native completion is always issued through RenderingThreadRunner, whichever thread called
      // completed.
      new RenderingThreadRunner().run(new Runnable() {
        @Override
        public void run() {
          CompletionHandler_completed(pointer, ctxPointer, result, attachment);
        }
      });
    }

    @Override
    public void failed(String error) {
      // The error is encoded before posting, so the Runnable captures only the bytes. writeUTF
      // fails on text over 65535 encoded bytes, and the catch then yields null.
      final byte[] errorBytes = objectMapper.convert_String_To_ByteArray(error);
      new RenderingThreadRunner().run(new Runnable() {
        @Override
        public void run() {
          CompletionHandler_failed(pointer, ctxPointer, errorBytes);
        }
      });
    }
  }

  public static int link(int fileProtocol) {
    // The supplier runs outside the list lock, so building a channel doesn't hold up other link
    // calls.
    NativeFileChannel channel = implementationSupplier.get(fileProtocol);
    synchronized (implementations) {
      // Lowest freed handle first: with 0 and 2 live and 1 freed, the next link gets 1.
      int handle = implementations.indexOf(null);
      if (handle < 0) {
        handle = implementations.size();
        implementations.add(channel);
      } else {
        implementations.set(handle, channel);
      }
      return handle;
    }
  }

  public static void unlink(int handle) {
    // Only the range is checked; a freed slot just stays null.
    if (handle < 0 || handle >= implementations.size()) {
      throw new RuntimeException("Invalid handle: " + handle);
    }
    implementations.set(handle, null);
  }

  public static NativeFileChannel getImplementation(int handle) {
    if (handle < 0 || handle >= implementations.size()) {
      throw new RuntimeException("Invalid handle: " + handle);
    }
    return implementations.get(handle);
  }

  public static void open(int handle) throws IOException {
    // open must succeed before any read or write. JavaFileChannel reports every operation on an
    // unopened channel as failed.
    implementations.get(handle).open();
  }

  public static void read(int handle, int pos, int len, long pointer, long ctx) {
    // Each call gets its own handler, so overlapping operations on one handle each answer to their
    // own pointer pair.
    NativeCompletionHandler userHandler = new NativeCompletionHandler(pointer, ctx);
    implementations.get(handle).read(pos, len, userHandler);
  }

  /**
   * Reads the whole file; JavaFileChannel sizes it with checkSize.
   */
  public static void read(int handle, long pointer, long ctx) {
    NativeCompletionHandler userHandler = new NativeCompletionHandler(pointer, ctx);
    implementations.get(handle).read(userHandler);
  }

  public static void readEncrypted(int handle, long pointer, long ctx) {
    NativeCompletionHandler userHandler = new NativeCompletionHandler(pointer, ctx);
    implementations.get(handle).readEncrypted(userHandler);
  }

  /**
   * addNewLine reaches JavaFileChannel.write as its append argument, which is passed on to
   * writeBytes.
   */
  public static void write(int handle, byte[] _src, int pos, int len, boolean addNewLine, long pointer, long ctx) {
    NativeCompletionHandler userHandler = new NativeCompletionHandler(pointer, ctx);
    implementations.get(handle).write(_src, pos, len, addNewLine, userHandler);
  }

  public static void write(int handle, byte[] _src, boolean addNewLine, long pointer, long ctx) {
    NativeCompletionHandler userHandler = new NativeCompletionHandler(pointer, ctx);
    implementations.get(handle).write(_src, addNewLine, userHandler);
  }

  public static void writeEncrypted(int handle, byte[] _src, int pos, int len, long pointer, long ctx) {
    NativeCompletionHandler userHandler = new NativeCompletionHandler(pointer, ctx);
    implementations.get(handle).writeEncrypted(_src, pos, len, userHandler);
  }

  public static boolean close(int handle) {
    // Can return false while an operation holds the channel's lock. The handle stays registered
    // either way, because unlink is a separate call.
    return implementations.get(handle).close();
  }

}
