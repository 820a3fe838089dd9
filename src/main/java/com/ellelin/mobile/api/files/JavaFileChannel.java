/*
 * Base channel that runs a JavaFileProtocol's reads and writes on a shared cached thread pool and
 * reports results to a CompletionHandler through RenderingThreadRunner. open puts the file's path
 * in a static list, so only one channel per path is open at a time. close removes the path and
 * drops the file. A per-channel ReentrantLock, taken on the worker thread, serialises operations,
 * and closure is checked both before scheduling and again under the lock.
 */
package com.ellelin.mobile.api.files;

import com.ellelin.mobile.api.files.utils.AsyncFileOperation;
import com.ellelin.mobile.sucre.Strings;
import com.ellelin.mobile.utils.RenderingThreadRunner;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.locks.ReentrantLock;

public abstract class JavaFileChannel implements NativeFileChannel {
  /**
   * Shared by every channel. The cached pool adds threads as needed, so operations on different
   * channels can run in parallel.
   */
  private static ExecutorService executor = Executors.newCachedThreadPool();
  /**
   * A channel counts as open only while its file's path is in this list.
   */
  private static List<String> openedChannels = new ArrayList<>();

  private JavaFileProtocol file;
  /**
   * Guards file operations and close. close uses tryLock, so it never waits for a running
   * operation.
   */
  private ReentrantLock lock;

  protected JavaFileChannel(JavaFileProtocol file) {
    this.file = file;
    lock = new ReentrantLock();
  }

  @Override
  public void open() throws IOException {
    // Keyed by path, so a second channel object over the same path fails here until the first one
    // closes.
    if (openedChannels.contains(file.getPath())) {
      throw new IOException(Strings.format("Channel for file {} already opened! "
          + "You should close previous before open another channel.", file.getPath()));
    }
    openedChannels.add(file.getPath());
  }

  @Override
  public void read(final int pos, final int len, CompletionHandler handler) {
    lockAndExecute(new AsyncFileOperation() {
      @Override
      public byte[] run() throws IOException {
        // pos is a position in the file. readBytes always reads from the file's start, so the
        // bytes before pos are read too and dropped.
        byte[] buf = new byte[pos + len];
        file.readBytes(buf, 0, pos + len);
        // Example: pos 10 and len 5 read 15 bytes and return indices 10 to 14.
        return Arrays.copyOfRange(buf, pos, pos + len);
      }
    }, handler);
  }

  @Override
  public void read(CompletionHandler handler) {
    if (isClosed()) {
      // Reported as failed by lockAndExecute, like every other operation on a closed channel.
      read(0, 0, handler);
      return;
    }
    int size = 0;
    try {
      // checkSize gives the whole file length. Any IOException from it is reported with the fixed
      // message below.
      size = file.checkSize();
    } catch (IOException e) {
      // This failure is delivered directly on the calling thread, not through
      // RenderingThreadRunner.
      handler.failed("Too large file!");
      return;
    }
    // A zero-byte file completes with an empty array and count 0.
    read(0, size, handler);
  }

  @Override
  public void write(final byte[] src, final int pos, final int bytes, final boolean append, final CompletionHandler handler) {
    lockAndExecute(new AsyncFileOperation() {
      @Override
      public byte[] run() throws IOException {
        file.writeBytes(src, pos, bytes, append);
        // The completion reports the slice taken from src: pos 2 and bytes 3 of a 10-byte array
        // give a 3-byte copy and a count of 3.
        return Arrays.copyOfRange(src, pos, pos + bytes);
      }
    }, handler);
  }

  @Override
  public void write(byte[] src, boolean append, CompletionHandler handler) {
    // Whole-array write starting at index 0.
    write(src, 0, src.length, append, handler);
  }

  @Override
  public void readEncrypted(CompletionHandler handler) {
    lockAndExecute(new AsyncFileOperation() {
      @Override
      public byte[] run() throws IOException {
        // The decoded bytes are handed straight to the completion.
        return file.readEncrypted();
      }
    }, handler);
  }

  @Override
  public void writeEncrypted(final byte[] src, final int pos, final int bytes, CompletionHandler handler) {
    lockAndExecute(new AsyncFileOperation() {
      @Override
      public byte[] run() throws IOException {
        file.writeEncrypted(src, pos, bytes);
        return Arrays.copyOfRange(src, pos, pos + bytes);
      }
    }, handler);
  }

  private void lockAndExecute(final AsyncFileOperation operation, final CompletionHandler completionHandler) {
    if (isClosed()) {
      // file is read once into a local and null-checked, because a closed channel has file set to
      // null.
      JavaFileProtocol closedFile = file;
      // Closed-channel failures found here are reported on the caller's thread, before anything is
      // scheduled.
      completionHandler.failed("Trying to work with an already closed channel! Filename: "
          + (closedFile == null ? null : closedFile.getPath()));
      return;
    }
    executor.execute(new Runnable() {
      @Override
      public void run() {
        // The lock is taken on the worker thread, so operations on one channel run one at a time
        // in lock order, which can differ from submission order.
        lock.lock();
        try {
          // Checked again because close may have run after scheduling. close can't run during the
          // operation, since it needs this lock.
          if (isClosed()) {
            throw new IOException("Trying to work with an already closed channel!");
          }
          final byte[] bytes = operation.run();
          new RenderingThreadRunner().run(new Runnable() {
            @Override
            public void run() {
              // The count is the length of the returned array, for reads and writes alike.
              completionHandler.completed(bytes.length, bytes);
            }
          });
        } catch (final IOException e) {
          new RenderingThreadRunner().run(new Runnable() {
            @Override
            public void run() {
              // The IOException's message is the error text.
              completionHandler.failed(e.getMessage());
            }
          });
        } finally {
          // The lock is released even when the operation fails, so close can proceed afterwards.
          lock.unlock();
        }
      }
    });
  }

  @Override
  public boolean close() {
    // When an operation holds the lock, this returns false at once and the channel stays open;
    // close can be called again.
    if (!lock.tryLock()) {
      return false;
    }
    try {
      // A second close returns true.
      if (isClosed()) {
        return true;
      }
      // Removing the path lets another channel open it. Nulling file then keeps this object closed
      // even if that path is registered again.
      openedChannels.remove(file.getPath());
      file = null;
      return true;
    } finally {
      lock.unlock();
    }
  }

  private boolean isClosed() {
    // Open means this object still has a file and that file's path is registered.
    return file == null || !openedChannels.contains(file.getPath());
  }
}
