/*
 * Connects the three handle registries to Android implementations rooted at the app's internal
 * files directory. Each supplier captures rootPath once, so every later link call builds its
 * object under that same root.
 */
package com.ellelin.mobile.api.files;

import com.ellelin.mobile.android.BaseActivity;

public class AndroidFileApiInitializer {

  public static void init(final BaseActivity activity) {
    final String rootPath = activity.getFilesDir().getAbsolutePath();

    AndroidFileSystemProtocol.initialize(new AndroidFileSystemProtocol.Supplier() {
      @Override
      public FileSystemProtocol get() {
        return new AndroidFileSystemImpl(activity, rootPath);
      }
    });

    AndroidNativeFileProtocol.initialize(new AndroidNativeFileProtocol.Supplier() {
      @Override
      public NativeFileProtocol get(String nativePath) {
        return new AndroidFileProtocol(rootPath, nativePath);
      }
    });

    AndroidNativeFileChannel.initialize(new AndroidNativeFileChannel.Supplier() {
      @Override
      public NativeFileChannel get(int protocolHandle) {
        // The channel supplier gets a protocol handle, not a path. The cast holds because the
        // protocol supplier above only builds AndroidFileProtocol, a JavaFileProtocol subclass.
        JavaFileProtocol file = (JavaFileProtocol) AndroidNativeFileProtocol.getImplementation(protocolHandle);
        return new AndroidFileChannel(file);
      }
    });
  }
}
