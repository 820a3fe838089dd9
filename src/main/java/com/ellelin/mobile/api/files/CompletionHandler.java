/*
 * Callback pair for an operation's outcome: a byte count with the data, or an error message.
 */
package com.ellelin.mobile.api.files;

public interface CompletionHandler {
  void completed(int bytesWritten, byte[] attachment);

  void failed(String error);
}
