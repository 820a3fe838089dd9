// Stand-in for Instagram's IgDiskCache (com.instagram.igdiskcache), which no registry serves: one file per key.
package com.instagram.igdiskcache;

import java.io.File;
import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.UncheckedIOException;

public final class EditorOutputStream extends FilterOutputStream {
    private final File temporary;
    private final File target;
    private boolean committed;

    EditorOutputStream(OutputStream out, File temporary, File target) {
        super(out);
        this.temporary = temporary;
        this.target = target;
    }

    /**
     * Write and commit errors are unchecked, as callers write without a throws clause.
     */
    @Override
    public void write(byte[] b, int off, int len) {
        try {
            out.write(b, off, len);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public void commit() {
        try {
            close();
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        if (!temporary.renameTo(target)) {
            throw new UncheckedIOException(new IOException("Cannot commit " + target));
        }
        committed = true;
    }

    public void abortUnlessCommitted() {
        if (!committed) {
            try {
                close();
            } catch (IOException ignored) {
                // The entry is dropped either way.
            }
            temporary.delete();
        }
    }
}
