// Stand-in for Instagram's IgDiskCache (com.instagram.igdiskcache), which no registry serves: one file per key.
package com.instagram.igdiskcache;

import java.io.FilterInputStream;
import java.io.InputStream;

public final class SnapshotInputStream extends FilterInputStream {
    SnapshotInputStream(InputStream in) {
        super(in);
    }
}
