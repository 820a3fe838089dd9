/*
 * Android channel that takes all its behaviour from JavaFileChannel unchanged.
 */
package com.ellelin.mobile.api.files;

class AndroidFileChannel extends JavaFileChannel {
  AndroidFileChannel(JavaFileProtocol file) {
    super(file);
  }
}
