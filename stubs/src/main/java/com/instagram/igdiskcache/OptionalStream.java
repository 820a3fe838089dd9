// Stand-in for Instagram's IgDiskCache (com.instagram.igdiskcache), which no registry serves: one file per key.
package com.instagram.igdiskcache;

import java.io.Closeable;

public final class OptionalStream<T extends Closeable> {
    private final T stream;

    private OptionalStream(T stream) {
        this.stream = stream;
    }

    static <T extends Closeable> OptionalStream<T> of(T stream) {
        return new OptionalStream<>(stream);
    }

    static <T extends Closeable> OptionalStream<T> absent() {
        return new OptionalStream<>(null);
    }

    public boolean isPresent() {
        return stream != null;
    }

    public T get() {
        if (stream == null) {
            throw new IllegalStateException("No stream");
        }
        return stream;
    }
}
