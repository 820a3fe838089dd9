/*
 * A file that, on top of NativeFileProtocol, opens a channel and writes a whole array.
 */
package com.ellelin.mobile.api.files;

import java.io.IOException;

public interface NativeFile extends NativeFileProtocol {

    NativeFileChannel openChannel() throws IOException;

    void write(byte[] data, boolean append) throws IOException;
}
