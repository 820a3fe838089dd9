/*
 * Asynchronous file access that must be opened before use; each read or write reports its outcome
 * to the given CompletionHandler rather than returning it.
 */
package com.ellelin.mobile.api.files;

import java.io.IOException;

public interface NativeFileChannel {
    void open() throws IOException;

    boolean close();

    void read(CompletionHandler handler);

    void read(int bufferSize, int offset, CompletionHandler handler);

    void readEncrypted(CompletionHandler handler);

    void write(byte[] data, boolean append, CompletionHandler handler);

    void write(byte[] data, int bufferSize, final int offset, boolean append, CompletionHandler handler);

    void writeEncrypted(final byte[] data, int offset, int length, CompletionHandler handler);
}
