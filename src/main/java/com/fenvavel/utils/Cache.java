/*
 * Stores banner image bytes in an on-disk cache, keyed by string, in a "crosspromo" folder under
 * the app's cache directory. Reads return a whole entry as a byte array, and each write commits a
 * whole entry and then flushes the cache.
 */
package com.fenvavel.utils;

import android.content.Context;

import com.instagram.igdiskcache.EditorOutputStream;
import com.instagram.igdiskcache.IgDiskCache;
import com.instagram.igdiskcache.OptionalStream;
import com.instagram.igdiskcache.SnapshotInputStream;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.apache.commons.io.IOUtils;

public class Cache {

    private Logger logger;
    private IgDiskCache cache;

    public Cache(Context context, Logger logger) {
        this.logger = logger;
        cache = new IgDiskCache(new File(context.getCacheDir(), "crosspromo"));
    }

    /**
     * A null key reports absent and never reaches the disk cache.
     */
    public boolean has(String key) {
        return key != null && cache.has(key);
    }

    /**
     * Returns an empty array on a miss or when copying fails, so callers treat zero length as
     * absent.
     */
    public byte[] get(String key) {
        ByteArrayOutputStream os = new ByteArrayOutputStream();
        OptionalStream<SnapshotInputStream> cachedOutputStream = cache.get(key);
        if (cachedOutputStream.isPresent()) {
            InputStream is = cachedOutputStream.get();
            try {
                IOUtils.copy(is, os);
                os.flush();
            } catch (Exception e) {
                logger.log(Level.SEVERE, "Error while reading cached banner data: " + e.getMessage(), e.getStackTrace());
                os.reset();
            } finally {
                try {
                    is.close();
                } catch (IOException e) {
                    logger.log(Level.SEVERE, "Error while closing cached banner data: " + e.getMessage(), e.getStackTrace());
                }
            }
        }
        return os.toByteArray();
    }

    /**
     * Returns false when no editor is available for the key; a write error propagates after the
     * finally discards the uncommitted entry.
     */
    public boolean put(String key, byte[] data) {
        OptionalStream<EditorOutputStream> os = cache.edit(key);
        if (os.isPresent()) {
            try {
                os.get().write(data, 0, data.length);
                os.get().commit();
            } finally {
                os.get().abortUnlessCommitted();
            }
            flush();
            return true;
        }
        return false;
    }

    public void flush() {
        cache.flush();
    }
}
