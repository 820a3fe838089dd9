package com.ellelin.mobile.api.network;

import com.ellelin.mobile.api.network.errors.DownloadError;

/**
 * Progress of a download into a file: start with the content length (-1 when unknown), the bytes
 * written so far, then finish or error.
 */
public interface DownloadToFileListener {
    void progressError(DownloadError error);

    void progressFinish();

    void progressStart(long contentLengthBytes);

    void progressUpdate(long bytesDownloaded);
}
