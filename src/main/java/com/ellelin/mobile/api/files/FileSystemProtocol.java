/*
 * Whole-filesystem operations: free space, loading bundled resources, and unzipping into a
 * directory.
 */
package com.ellelin.mobile.api.files;

import java.io.IOException;

public interface FileSystemProtocol {
  long freeSpace();

  byte[] loadResource(String path) throws IOException;

  String[] unzip(byte[] bytes, String relativeTargetDirectory) throws IOException;
}
