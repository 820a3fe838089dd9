package com.ellelin.mobile.api.network;

import com.ellelin.mobile.api.network.errors.DownloadError;

/**
 * Progress of a download into memory: start with the content length (-1 when unknown), the body
 * in chunks, then finish or error.
 */
public interface DownloadProgressListener {
    void progressError(DownloadError error);

    void progressFinish();

    void progressStart(long length);

    void progressUpdate(byte[] progress);
}
