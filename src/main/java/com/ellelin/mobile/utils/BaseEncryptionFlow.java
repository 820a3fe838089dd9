/*
 * Builds matching stream stacks: one writes data compressed and then encrypted, the other reads it
 * back.
 */
package com.ellelin.mobile.utils;

import com.ellelin.mobile.security.EncryptedInputStream;
import com.ellelin.mobile.security.EncryptedOutputStream;
import com.ellelin.mobile.utils.compress.CompressedInputStream;
import com.ellelin.mobile.utils.compress.CompressedOutputStream;
import com.ellelin.mobile.utils.compress.Compressor;
import com.ellelin.mobile.utils.compress.Decompressor;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class BaseEncryptionFlow {

  public static OutputStream encryptedCompressedOutput(OutputStream os, Compressor compressor)
      throws IOException {
    // Compression is the outer layer, so written bytes are compressed before the encrypting stream
    // sees them.
    return new CompressedOutputStream(new EncryptedOutputStream(os), compressor);
  }

  public static InputStream encryptedCompressedInput(InputStream is, Decompressor decompressor)
      throws IOException {
    // Mirrors the output stack: bytes are decrypted first, then decompressed.
    return new CompressedInputStream(new EncryptedInputStream(is), decompressor);
  }
}
