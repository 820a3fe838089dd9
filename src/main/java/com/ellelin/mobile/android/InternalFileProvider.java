/*
 * Exposes files from the app's files folder through a content provider that only reads. openFile
 * and query both reduce the URI to a file through file(uri), so they agree on which file is meant,
 * and every write operation throws.
 */
package com.ellelin.mobile.android;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.provider.OpenableColumns;

import java.io.File;
import java.io.FileNotFoundException;

/**
 * Serves the app's private files read-only as content://<package>.internalFileProvider/<name>,
 * the form NativeApp gives the crash report's attachment.
 */
public class InternalFileProvider extends ContentProvider {
    @Override
    public boolean onCreate() {
        return true;
    }

    /**
     * Only the last segment of the URI path is kept, so .../logs/crash.txt and .../crash.txt both
     * name crash.txt directly inside getFilesDir().
     */
    private File file(Uri uri) {
        return new File(getContext().getFilesDir(), new File(uri.getPath()).getName());
    }

    @Override
    public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
        // The requested mode is not consulted; a missing file makes ParcelFileDescriptor.open
        // throw FileNotFoundException.
        return ParcelFileDescriptor.open(file(uri), ParcelFileDescriptor.MODE_READ_ONLY);
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        File file = file(uri);
        // The requested projection is ignored: the cursor always has these two columns and exactly
        // one row, and for a missing file File.length() gives 0.
        MatrixCursor cursor = new MatrixCursor(new String[]{OpenableColumns.DISPLAY_NAME, OpenableColumns.SIZE});
        cursor.addRow(new Object[]{file.getName(), file.length()});
        return cursor;
    }

    @Override
    public String getType(Uri uri) {
        return "application/octet-stream";
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        throw new UnsupportedOperationException("read-only");
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        throw new UnsupportedOperationException("read-only");
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        throw new UnsupportedOperationException("read-only");
    }
}
