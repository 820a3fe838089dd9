// Stand-in for Instagram's IgDiskCache (com.instagram.igdiskcache), which no registry serves: one file per key.
package com.instagram.igdiskcache;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;

public final class IgDiskCache {
    private final File directory;

    public IgDiskCache(File directory) {
        this.directory = directory;
        directory.mkdirs();
    }

    private File file(String key) {
        return new File(directory, key);
    }

    public boolean has(String key) {
        return file(key).isFile();
    }

    public OptionalStream<SnapshotInputStream> get(String key) {
        try {
            return OptionalStream.of(new SnapshotInputStream(new FileInputStream(file(key))));
        } catch (FileNotFoundException e) {
            return OptionalStream.absent();
        }
    }

    /**
     * The entry is written to a temporary file and takes the key's place on commit.
     */
    public OptionalStream<EditorOutputStream> edit(String key) {
        File temporary = new File(directory, key + ".tmp");
        try {
            return OptionalStream.of(new EditorOutputStream(new FileOutputStream(temporary), temporary, file(key)));
        } catch (FileNotFoundException e) {
            return OptionalStream.absent();
        }
    }

    public void flush() {
    }
}
