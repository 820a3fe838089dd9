/*
 * Wraps one java.io.File that sits under a root directory and serves plain and encrypted reads and
 * writes of it. The constructor turns the given absolute path into a path relative to the root
 * once, and builds the File from root plus that relative part. Every read and write runs inside
 * lockAndDo, which holds a per-instance ReentrantLock while its stream is opened, used and closed.
 * Encrypted variants wrap the file streams through BaseEncryptionFlow, using the compressor and
 * decompressor that subclasses supply. remove() refuses to delete while that lock is held.
 */
package com.ellelin.mobile.api.files;

import com.ellelin.mobile.api.files.utils.FileOperation;
import com.ellelin.mobile.utils.BaseEncryptionFlow;
import com.ellelin.mobile.utils.compress.Compressor;
import com.ellelin.mobile.utils.compress.Decompressor;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.locks.ReentrantLock;

public abstract class JavaFileProtocol implements NativeFileProtocol {
    private String relativePath;
    private File file;
    private ReentrantLock lock;

    /**
     * The relative path is worked out first, because the File is built from it; an absolute path
     * outside rootPath is kept as given.
     */
    protected JavaFileProtocol(String rootPath, String absolutePath) {
        this.relativePath = getRelative(rootPath, absolutePath);
        this.file = new File(rootPath, relativePath);
        this.lock = new ReentrantLock();
    }

    @Override
    public boolean exists() {
        return file.exists();
    }

    @Override
    public boolean isDirectory() {
        return file.isDirectory();
    }

    @Override
    public boolean create() throws IOException {
        return file.createNewFile();
    }

    @Override
    public boolean mkdir() {
        return file.mkdir();
    }

    @Override
    public boolean remove() {
        // isLocked is true while any thread holds the lock, so the call returns false at once,
        // without waiting, while a read or write on this instance is running.
        if (lock.isLocked()) {
            return false;
        }
        return file.delete();

    }

    @Override
    public String parent() {
        return file.getParent();
    }

    @Override
    public String[] children() {
        // listFiles gives null when the file is not a directory or cannot be listed, and that case
        // becomes an empty array.
        File[] children = file.listFiles();
        if (children == null) {
            return new String[0];
        }

        String[] relativePaths = new String[children.length];
        for (int i = 0; i < children.length; i++) {
            // Each entry is this file's path joined with the child's name, so it begins with the
            // root path rather than being relative to it.
            relativePaths[i] = children[i].getPath();
        }
        return relativePaths;
    }

    @Override
    public int readBytes(final byte[] bytes, final int offset, final int length) throws IOException {
        // The AtomicInteger only holds the result, because the anonymous class can capture final
        // locals but cannot assign to them.
        final AtomicInteger count = new AtomicInteger();
        lockAndDo(new FileOperation() {
            @Override
            public void run() throws IOException {
                InputStream is = new FileInputStream(file);
                try {
                    // The result is one InputStream.read call's count; it is -1 when the file is
                    // empty and length is above zero, and 0 when length is 0.
                    count.set(is.read(bytes, offset, length));
                } finally {
                    is.close();
                }
            }
        });
        return count.get();
    }

    @Override
    public byte[] read() throws IOException {
        // The buffer is sized from the file's current length, so a file over Integer.MAX_VALUE
        // bytes fails in checkSize before anything is read.
        byte[] bytes = new byte[checkSize()];
        readBytes(bytes, 0, bytes.length);
        return bytes;
    }

    @Override
    public void writeBytes(final byte[] bytes, final int offset, final int length, final boolean append) throws IOException {
        lockAndDo(new FileOperation() {
            @Override
            public void run() throws IOException {
                if (!file.exists()) {
                    create();
                }
                // With append false, FileOutputStream truncates the file, so the new bytes replace
                // its contents.
                OutputStream os = new FileOutputStream(file, append);
                try {
                    os.write(bytes, offset, length);
                } finally {
                    os.close();
                }
            }
        });
    }

    @Override
    public byte[] readEncrypted() throws IOException {
        // A one-element array serves as a holder the anonymous class can write to; it starts as an
        // empty array.
        final byte[][] result = new byte[1][];
        result[0] = new byte[0];
        lockAndDo(new FileOperation() {
            @Override
            public void run() throws IOException {
                InputStream fis = new FileInputStream(file);
                try {
                    InputStream is = decrypt(fis);
                    try {
                        ByteArrayOutputStream baos = new ByteArrayOutputStream();
                        int singleByte;
                        // The data is read one byte at a time through the decrypting stream until
                        // it reports end of stream (-1).
                        while ((singleByte = is.read()) != -1) {
                            baos.write(singleByte);
                        }
                        result[0] = baos.toByteArray();
                    } finally {
                        is.close();
                    }
                } finally {
                    fis.close();
                }
            }
        });
        return result[0];
    }

    @Override
    public void writeEncrypted(final byte[] bytes, final int offset, final int length) throws IOException {
        lockAndDo(new FileOperation() {
            @Override
            public void run() throws IOException {
                if (!file.exists()) {
                    create();
                }
                // The stream is opened without append, so an encrypted write always replaces the
                // whole file.
                OutputStream fos = new FileOutputStream(file);
                try {
                    OutputStream os = encrypt(fos);
                    try {
                        os.write(bytes, offset, length);
                    } finally {
                        // The wrapping stream is closed before the file stream it writes to.
                        os.close();
                    }
                } finally {
                    fos.close();
                }
            }
        });
    }

    @Override
    public long size() {
        return file.length();
    }

    @Override
    public String getName() {
        return file.getName();
    }

    @Override
    public String getPath() {
        return relativePath;
    }

    @Override
    public String getAbsolutePath() {
        return file.getAbsolutePath();
    }


    private InputStream decrypt(InputStream is) throws IOException {
        return BaseEncryptionFlow.encryptedCompressedInput(is, createDecompressor());
    }

    private OutputStream encrypt(OutputStream os) throws IOException {
        return BaseEncryptionFlow.encryptedCompressedOutput(os, createCompressor());
    }

    /**
     * lock() comes before the try, so unlock runs only once the lock is held. Because the lock is
     * reentrant, an operation that calls back into this instance on the same thread does not
     * deadlock.
     */
    private void lockAndDo(FileOperation operation) throws IOException {
        lock.lock();
        try {
            operation.run();
        } finally {
            lock.unlock();
        }
    }

    /**
     * Called on every encrypted write, and createDecompressor on every encrypted read.
     */
    protected abstract Compressor createCompressor();

    protected abstract Decompressor createDecompressor();

    /**
     * For example, a 3 GB file is larger than Integer.MAX_VALUE (about 2.1 billion), so an
     * IOException is thrown instead of letting the int cast wrap.
     */
    int checkSize() throws IOException {
        long size = size();
        if (size > Integer.MAX_VALUE) {
            throw new IOException("Too large file!");
        }
        return (int) size;
    }

    /**
     * Example: root "/data/app" and path "/data/app/docs/a.txt" give "docs/a.txt"; a path that
     * does not start with the root is returned unchanged.
     */
    private String getRelative(String rootPath, String path) {
        if (!path.startsWith(rootPath)) {
            return path;
        }

        boolean replaceBack = false;
        // Only when both strings use backslashes are they switched to slashes: "C:\r" and
        // "C:\r\x.txt" become "C:/r" and "C:/r/x.txt", which gives "x.txt", and the separators are
        // switched back afterwards.
        if (rootPath.contains("\\") && path.contains("\\")) {
            rootPath = rootPath.replace('\\', '/');
            path = path.replace('\\', '/');
            replaceBack = true;
        }
        // Removes the first match of root plus "/" and keeps what follows it.
        String relative = path.replaceFirst(rootPath + "/", "");
        if (replaceBack) {
            relative = relative.replace('/', '\\');
        }
        return relative;
    }
}
