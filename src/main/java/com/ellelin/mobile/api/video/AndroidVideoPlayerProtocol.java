/*
 * Lets native code drive VideoPlayerProtocol implementations through integer handles. initialize
 * must supply a factory before link is called; link creates an implementation and returns its
 * index in a shared static list, and unlink empties that slot so a later link can reuse it. play
 * decodes a byte-array settings record and forwards it together with a listener that wraps two
 * native pointers. The result travels back the other way as an encoded VideoResult passed to a
 * native method from a Runnable given to RenderingThreadRunner.
 */
package com.ellelin.mobile.api.video;

import com.ellelin.mobile.bridge.ObjectMapper;
import com.ellelin.mobile.utils.MemoryOutputStream;
import com.ellelin.mobile.utils.RenderingThreadRunner;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.util.List;

import unnamed.ErrorReporter;
import unnamed.ExceptionHandler;
import unnamed.ListFactory;

final public class AndroidVideoPlayerProtocol extends ObjectMapper {

  /**
   * Indexed by handle; a null entry marks a freed slot, and the list never shrinks.
   */
  private static List<VideoPlayerProtocol> implementations = ListFactory.newList();
  private static Supplier implementationSupplier;

  /**
   * An index out of range is reported and yields null; a freed slot inside the range yields null
   * with no report.
   */
  public static VideoPlayerProtocol getImplementation(int handle) {
    if (0 <= handle && handle < implementations.size()) {
      return implementations.get(handle);
    }

    ErrorReporter.report("Invalid handle: " + handle);
    return null;
  }

  public static void initialize(Supplier implementationSupplier) {
    AndroidVideoPlayerProtocol.implementationSupplier = implementationSupplier;
  }

  // Reuses the first free slot, otherwise appends a new one.
  public static int link() {
    synchronized (implementations) {
      // With slots [A, null, C] this finds 1 and reuses it; with [A, B] it finds -1 and appends,
      // returning handle 2.
      final int handle = implementations.indexOf(null);

      if (handle < 0) {
        final int newHandle = implementations.size();
        implementations.add(implementationSupplier.get());
        return newHandle;
      } else {
        implementations.set(handle, implementationSupplier.get());
        return handle;
      }
    }
  }

  /**
   * handle must be a live value from link, because it is used directly as a list index.
   */
  public static void play(
      final int handle,
      final byte[] settings,
      long l_pointer,
      long l_ctxPointer) {

    VideoPlayerSettings l_settings = convert_ByteArray_To_VideoPlayerSettings(settings);
    VideoPlayerListener l_listener = new NativeVideoPlayerListener(l_pointer, l_ctxPointer);
    implementations.get(handle).play(l_settings, l_listener);
  }

  public static void unlink(int handle) {
    if (0 <= handle && handle < implementations.size()) {
      // Setting null instead of removing keeps every other handle pointing at the same slot.
      implementations.set(handle, null);
    } else {
      ErrorReporter.report("Invalid handle: " + handle);
    }
  }

  private static byte[] convert_VideoResult_To_ByteArray(final VideoResult value) {
    final MemoryOutputStream stream = new MemoryOutputStream();
    writeVideoResult(value, stream);
    return stream.getByteArray();
  }

  /**
   * Yields null when decoding throws IOException, after passing the exception to ExceptionHandler.
   */
  private static VideoPlayerSettings convert_ByteArray_To_VideoPlayerSettings(final byte[] bytes) {
    try (DataInputStream stream = new DataInputStream(new ByteArrayInputStream(bytes))) {
      return readVideoPlayerSettings(stream);
    } catch (IOException e) {
      ExceptionHandler.handle(e);
    }

    return null;
  }

  /**
   * A leading true flag encodes a null record. The fields follow in this fixed order: uri, source,
   * then autoClose, showCloseButton, showMuteButton and muted. The byte layout must match this
   * order exactly.
   */
  private static VideoPlayerSettings readVideoPlayerSettings(final DataInputStream stream)
      throws IOException {
    if (stream.readBoolean()) {
      return null;
    }
    final VideoPlayerSettings obj = new VideoPlayerSettings();
    obj.setUri(readString(stream));
    obj.setSource(readSource(stream));
    obj.setAutoClose(stream.readBoolean());
    obj.setShowCloseButton(stream.readBoolean());
    obj.setShowMuteButton(stream.readBoolean());
    obj.setMuted(stream.readBoolean());
    return obj;
  }

  private static Source readSource(final DataInputStream stream) throws IOException {
    // A source is a null flag followed by its ordinal, so reordering Source constants changes what
    // stored numbers mean; flag false and int 0 decode to the first constant.
    return stream.readBoolean() ? null : Source.values()[stream.readInt()];
  }

  /**
   * Mirrors readSource: true alone for null, otherwise false followed by the ordinal.
   */
  private static void writeVideoResult(final VideoResult obj, final MemoryOutputStream stream) {
    if (obj == null) {
      stream.writeBoolean(true);
    } else {
      stream.writeBoolean(false);
      stream.writeInt(obj.ordinal());
    }
  }

  public interface Supplier {
    VideoPlayerProtocol get();
  }

  /**
   * Receives the listener's two pointers, the encoded result and the extra text.
   */
  public static native void VideoPlayerListener_onVideoResult(
      long l_pointer,
      long l_ctxPointer,
      final byte[] result,
      final String extra);

  /**
   * Two listeners are equal when both pointer values match, and hashCode XORs their hashes to stay
   * consistent with that.
   */
  public static class NativeVideoPlayerListener implements VideoPlayerListener {
    private final long pointer;
    private final long ctxPointer;

    public NativeVideoPlayerListener(long pointer, long ctxPointer) {
      this.pointer = pointer;
      this.ctxPointer = ctxPointer;
    }

    @Override
    public boolean equals(Object obj) {
      if (!(obj instanceof NativeVideoPlayerListener)) {
        return false;
      }

      final NativeVideoPlayerListener other = (NativeVideoPlayerListener) obj;
      return this.pointer == other.pointer && this.ctxPointer == other.ctxPointer;
    }

    @Override
    public int hashCode() {
      return Long.hashCode(pointer) ^ Long.hashCode(ctxPointer);
    }

    @Override
    public void onVideoResult(final VideoResult result, final String extra) {
      // The result is encoded on the calling thread; only the native call goes into the Runnable.
      byte[] l_result = convert_VideoResult_To_ByteArray(result);

      new RenderingThreadRunner().run(new Runnable() {
        @Override
        public void run() {
          VideoPlayerListener_onVideoResult(
            pointer,
            ctxPointer,
            l_result,
            extra);
        }
      });
    }
  }
}
