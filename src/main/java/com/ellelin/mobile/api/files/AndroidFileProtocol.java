/*
 * Android file protocol that keeps JavaFileProtocol's behaviour and only supplies the compressor
 * pair, built on java.util.zip.
 */
package com.ellelin.mobile.api.files;

import com.ellelin.mobile.utils.compress.AndroidCompressor;
import com.ellelin.mobile.utils.compress.AndroidDecompressor;
import com.ellelin.mobile.utils.compress.Compressor;
import com.ellelin.mobile.utils.compress.Decompressor;

import java.util.zip.Deflater;
import java.util.zip.Inflater;

class AndroidFileProtocol extends JavaFileProtocol {
  AndroidFileProtocol(String rootPath, String filePath) {
    super(rootPath, filePath);
  }

  @Override
  protected Compressor createCompressor() {
    // BEST_COMPRESSION is level 9, which trades speed for smaller output.
    return new AndroidCompressor(new Deflater(Deflater.BEST_COMPRESSION));
  }

  @Override
  protected Decompressor createDecompressor() {
    // A default Inflater expects zlib-wrapped data, which matches the non-nowrap Deflater above.
    return new AndroidDecompressor(new Inflater());
  }
}
