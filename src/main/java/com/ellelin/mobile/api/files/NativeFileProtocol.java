/*
 * Operations on one file or directory path: checking it, creating and deleting it, listing it,
 * plain and encrypted byte reads and writes, and giving its size, name and paths. JavaFileProtocol
 * implements it over java.io.File, with the relative path under a root as getPath.
 */
package com.ellelin.mobile.api.files;

import java.io.IOException;

public interface NativeFileProtocol {

    boolean exists();

    boolean isDirectory();

    boolean create() throws IOException;

    boolean mkdir();

    boolean remove();

    String parent();

    String[] children();

    int readBytes(final byte[] bytes, final int offset, final int length) throws IOException;

    byte[] read() throws IOException;

    void writeBytes(final byte[] bytes, final int offset, final int length, final boolean append) throws IOException;

    /**
     * Decrypt file content
     */
    byte[] readEncrypted() throws IOException;

    /**
     * Encrypt file content
     */
    void writeEncrypted(final byte[] bytes, final int offset, final int length) throws IOException;

    long size() throws IOException;

    String getName();

    String getPath();

    String getAbsolutePath();
}
