/*
 * Android FileSystemProtocol built on a Context and a root directory. It reports free space on the
 * root's volume and reads bundled assets. It also extracts a zip held in memory into a folder
 * under the root and returns the paths of the files it wrote.
 */
package com.ellelin.mobile.api.files;

import android.content.Context;
import android.os.Build;
import android.os.StatFs;

import com.ellelin.mobile.utils.StreamUtils;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

class AndroidFileSystemImpl implements FileSystemProtocol {
  private Context context;
  private String rootPath;

  AndroidFileSystemImpl(Context context, String rootPath) {
    this.context = context;
    this.rootPath = rootPath;
  }

  @Override
  public long freeSpace() {
    try {
      // StatFs throws IllegalArgumentException for a path it cannot stat. The catch below turns
      // that into 0 free bytes instead of a failure.
      StatFs stat = new StatFs(rootPath);
      // getAvailableBytes exists from API 18 on. Older versions multiply block count by block
      // size, and the cast to long happens before the multiply so the product can't overflow int:
      // 1,000,000 blocks of 4096 bytes is 4,096,000,000, above the int maximum.
      if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
        return stat.getAvailableBytes();
      } else {
        //noinspection deprecation
        return ((long) stat.getAvailableBlocks()) * stat.getBlockSize();
      }
    } catch (IllegalArgumentException e) {
      return 0;
    }
  }

  @Override
  public byte[] loadResource(String path) throws IOException {
    // Reads from the app's assets by asset-relative path, not from rootPath.
    return StreamUtils.streamToByteArray(context.getAssets().open(path));
  }

  @Override
  public String[] unzip(byte[] bytes, String relativeTargetDirectory) throws IOException {
    List<String> files = new ArrayList<>();
    ZipInputStream zip = new ZipInputStream(new ByteArrayInputStream(bytes));
    try {
      ZipEntry entry;
      while ((entry = zip.getNextEntry()) != null) {
        String entryName = entry.getName();
        File targetDirectory = new File(rootPath, relativeTargetDirectory);
        String relativeFilePath = new File(targetDirectory.getPath(), entryName).getPath();
        // Entries resolve under rootPath/relativeTargetDirectory; missing folders are created, and
        // a folder entry only makes its folder.
        File unzippedFile = new File(relativeFilePath);
        // Reject entries that would escape the target directory
        if (!unzippedFile.getCanonicalPath().startsWith(targetDirectory.getCanonicalPath() + File.separator)) {
          // The trailing separator matters. For target /r/out, the entry ../outx/a canonicalises
          // to /r/outx/a, which starts with /r/out but not with /r/out/, so it is rejected. One
          // bad entry fails the whole call, and files already written stay on disk.
          throw new IOException("Zip entry is outside of the target directory: " + entryName);
        }
        if (entry.isDirectory()) {
          //noinspection ResultOfMethodCallIgnored
          unzippedFile.mkdirs();
          continue;
        }
        //noinspection ResultOfMethodCallIgnored
        unzippedFile.getParentFile().mkdirs();
        //noinspection ResultOfMethodCallIgnored
        unzippedFile.createNewFile();
        // Each entry is buffered fully in memory, in 4096-byte reads, before its file is opened.
        // zip.read returns -1 at the end of the current entry, not at the end of the archive.
        ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        int size;
        while ((size = zip.read(buffer)) != -1) {
          byteArrayOutputStream.write(buffer, 0, size);
        }
        OutputStream unzippedFileOutputStream = new FileOutputStream(unzippedFile);
        try {
          unzippedFileOutputStream.write(byteArrayOutputStream.toByteArray());
        } finally {
          unzippedFileOutputStream.close();
        }
        // Only file entries are listed, because directory entries left through the continue above.
        // Each listed path starts with rootPath.
        files.add(unzippedFile.getPath());
      }
    } finally {
      // Runs as well when an entry is rejected or a write throws.
      zip.close();
    }
    //noinspection ToArrayCallWithZeroLengthArrayArgument
    return files.toArray(new String[0]);
  }
}
