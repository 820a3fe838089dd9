/*
 * Runs downloads over OkHttp and reports them to a listener, which also serves as the download's
 * handle. start builds the request with the current headers, and enqueue places one call per
 * attempt, recording it in activeCalls under the listener. The callback then hands the body to a
 * BodyReader that writes either memory chunks or a file. activeCalls is the state every step
 * checks: a listener whose entry no longer holds the running call has been cancelled or replaced,
 * and it is told nothing further. updateConfig swaps the client and the headers for later
 * attempts.
 */
package com.ellelin.mobile.android.network;

import com.ellelin.mobile.android.BaseActivity;
import com.ellelin.mobile.android.digest.DigestFactory;
import com.ellelin.mobile.api.network.Configuration;
import com.ellelin.mobile.api.network.DownloadProgressListener;
import com.ellelin.mobile.api.network.DownloadToFileListener;
import com.ellelin.mobile.api.network.DownloadToFileRequest;
import com.ellelin.mobile.api.network.DownloadToMemoryRequest;
import com.ellelin.mobile.api.network.errors.DownloadError;
import com.ellelin.mobile.api.network.errors.DownloadErrorType;
import com.ellelin.mobile.api.network.errors.NetworkErrorType;
import com.ellelin.mobile.digest.Digest;
import com.ellelin.mobile.utils.security.MD5;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.ConnectionPool;
import okhttp3.Dispatcher;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * Downloads into memory (the body handed on in chunks) or into a file (checked against an
 * expected hash), over OkHttp. Each download runs on the client's dispatcher, which bounds how
 * many run at once. A download that fails before its body starts is tried again up to retryCount
 * times. Removing a download's listener cancels it, and the listener hears nothing more.
 */
public class Downloader {
    /**
     * 0x10000 is 65536 bytes: the read size for file downloads and the upper bound on the read
     * buffer for memory downloads.
     */
    private static final int FILE_BUFFER_SIZE = 0x10000;

    private final BaseActivity activity;
    private final Configuration configuration;
    private final OkHttpClient baseClient;
    /**
     * Maps each listener to the call currently serving it, with keys compared by equals. Starting
     * a second download with an equal listener replaces the entry, and the earlier download then
     * stops without calling its listener.
     */
    private final Map<Object, Call> activeCalls = new ConcurrentHashMap<>();
    /**
     * Volatile because updateConfig replaces the client while callback threads may be reading it.
     * enqueue reads the field on every attempt, and start reads the headers once per download.
     */
    private volatile OkHttpClient client;
    private volatile Map<String, String> headers;

    public Downloader(BaseActivity activity, Configuration configuration, OkHttpClient client) {
        this.activity = activity;
        this.configuration = configuration;
        this.baseClient = client;
        // Copied, so later changes to the configuration's map do not reach downloads.
        this.headers = new HashMap<>(configuration.headers);
        // A dispatcher and connection pool of its own, so the concurrency limits for downloads are
        // separate from those of other users of the base client.
        this.client = client.newBuilder()
                .dispatcher(new Dispatcher())
                .connectionPool(new ConnectionPool(configuration.connectionPoolSize, configuration.connectionPoolTimeOut, TimeUnit.MILLISECONDS))
                .retryOnConnectionFailure(configuration.retryOnConnectionFailure)
                .build();
    }

    /**
     * Applies to downloads started afterwards. Without keep-alive no connection is kept between
     * requests. The headers replace those of the configuration.
     */
    public synchronized void updateConfig(boolean keepConnectionAliveBetweenRequests, int maxConcurrentRequests, int maxRequestsToHost, Map<String, String> headers) {
        // A limit below 1 keeps OkHttp's default (64 requests, 5 per host).
        Dispatcher dispatcher = new Dispatcher();
        // Values of 0 or less leave the dispatcher's defaults in place.
        if (maxConcurrentRequests > 0) {
            dispatcher.setMaxRequests(maxConcurrentRequests);
        }
        if (maxRequestsToHost > 0) {
            dispatcher.setMaxRequestsPerHost(maxRequestsToHost);
        }
        // A pool that keeps zero idle connections, evicted after 1 ms, means every request opens a
        // fresh connection.
        ConnectionPool pool = keepConnectionAliveBetweenRequests
                ? new ConnectionPool(configuration.connectionPoolSize, configuration.connectionPoolTimeOut, TimeUnit.MILLISECONDS)
                : new ConnectionPool(0, 1, TimeUnit.MILLISECONDS);
        // Built from baseClient rather than from the current client, so each update starts from
        // the same base and earlier updates do not pile up.
        this.client = baseClient.newBuilder()
                .dispatcher(dispatcher)
                .connectionPool(pool)
                .retryOnConnectionFailure(configuration.retryOnConnectionFailure)
                .build();
        // A null map means no extra headers are sent at all; it does not fall back to the
        // configuration's headers.
        this.headers = headers == null ? new HashMap<String, String>() : new HashMap<>(headers);
    }

    public void download(DownloadToMemoryRequest request, long retryCount, final DownloadProgressListener listener) {
        // Clamped to at least 1, so a buffer size of 0 or a negative one yields 1-byte chunks
        // instead of a chunk that can never fill.
        final long chunkSize = Math.max(request.getBufferSize(), 1);
        start(request.getUri(), request.getCallTimeoutMs(), retryCount, listener, new BodyReader() {
            @Override
            public void started(long length) {
                listener.progressStart(length);
            }

            @Override
            public void read(InputStream body, Call call) throws IOException {
                // The cast cannot overflow, because the size is at most 65536.
                byte[] buffer = new byte[(int) Math.min(chunkSize, FILE_BUFFER_SIZE)];
                ByteArrayOutputStream chunk = new ByteArrayOutputStream();
                int read;
                // Each read asks only for what is still missing from the chunk, so a chunk never
                // grows past chunkSize. For example, with chunkSize 100000 the first read takes up
                // to 65536 bytes and the next at most 34464, after which the chunk is sent. The
                // requested length is always at least 1 because the chunk is reset as soon as it
                // is full.
                while ((read = body.read(buffer, 0, (int) Math.min(buffer.length, chunkSize - chunk.size()))) != -1) {
                    chunk.write(buffer, 0, read);
                    if (chunk.size() == chunkSize) {
                        // Checked before every hand-off, so once remove() runs the listener
                        // receives no further chunks.
                        if (!isActive(listener, call)) {
                            return;
                        }
                        listener.progressUpdate(chunk.toByteArray());
                        chunk.reset();
                    }
                }
                // The last partial chunk, if any, is sent before progressFinish. An empty body
                // produces progressFinish with no progressUpdate before it.
                if (!isActive(listener, call)) {
                    return;
                }
                if (chunk.size() > 0) {
                    listener.progressUpdate(chunk.toByteArray());
                }
                listener.progressFinish();
            }

            @Override
            public void failed(DownloadError error) {
                listener.progressError(error);
            }
        });
    }

    public void download(final DownloadToFileRequest request, long retryCount, final DownloadToFileListener listener) {
        start(request.getUri(), request.getCallTimeoutMs(), retryCount, listener, new BodyReader() {
            @Override
            public void started(long length) {
                listener.progressStart(length);
            }

            @Override
            public void read(InputStream body, Call call) throws IOException {
                File file = resolve(request.getAbsoluteFilePath());
                // A digest is built only when a hash type is set; otherwise the file is kept
                // without any check.
                Digest digest = request.getHashType() == null ? null : DigestFactory.createDigest(request.getHashType());
                long written = 0;
                boolean complete = false;
                try {
                    // Local file failures are wrapped in FileError and handled here as FILE_ERROR.
                    // An IOException from body.read is not wrapped, so it propagates to onResponse
                    // and is reported through toError as a network error.
                    OutputStream out = openFile(file);
                    try {
                        byte[] buffer = new byte[FILE_BUFFER_SIZE];
                        int read;
                        while ((read = body.read(buffer)) != -1) {
                            try {
                                out.write(buffer, 0, read);
                            } catch (IOException e) {
                                throw new FileError(e);
                            }
                            if (digest != null) {
                                digest.append(buffer, 0, read);
                            }
                            written += read;
                            // Returning here runs both finally blocks: the stream is closed and,
                            // since complete is still false, the partial file is deleted, all
                            // without a word to the listener.
                            if (!isActive(listener, call)) {
                                return;
                            }
                            // Reports the running total rather than the size of this read; for
                            // example, after two full reads the value is 131072.
                            listener.progressUpdate(written);
                        }
                    } finally {
                        try {
                            out.close();
                        } catch (IOException e) {
                            throw new FileError(e);
                        }
                    }
                    complete = true;
                } catch (FileError e) {
                    // Reports only while still active, and removes the entry first so that later
                    // checks, including the one in onResponse, see the download as finished.
                    if (isActive(listener, call)) {
                        activeCalls.remove(listener, call);
                        listener.progressError(new DownloadError(DownloadErrorType.FILE_ERROR, String.valueOf(e.getCause().getMessage())));
                    }
                    return;
                } finally {
                    // A cancelled, broken off or unwritable download leaves no partial file.
                    if (!complete) {
                        // Also runs when an IOException from reading the body propagates out, so a
                        // broken-off network read leaves no file either.
                        file.delete();
                    }
                }
                // Checked again after the file is closed, in case remove() ran during the last
                // write.
                if (!isActive(listener, call)) {
                    return;
                }
                if (digest != null) {
                    byte[] out = new byte[digest.getDigestLength()];
                    digest.digest(out, 0);
                    // The digest bytes are turned into hex with MD5.toHex whatever the hash type,
                    // and compared with the expected value ignoring case.
                    String actual = MD5.toHex(out);
                    if (!actual.equalsIgnoreCase(request.getHashValue())) {
                        // A file that does not match is not kept.
                        file.delete();
                        // The message has the form "<type> <actual> != <expected>".
                        listener.progressError(new DownloadError(DownloadErrorType.HASH_MISMATCH,
                                request.getHashType() + " " + actual + " != " + request.getHashValue()));
                        return;
                    }
                }
                listener.progressFinish();
            }

            @Override
            public void failed(DownloadError error) {
                listener.progressError(error);
            }
        });
    }

    /**
     * Cancels the download this listener (or an equal one) follows.
     */
    public void remove(Object listener) {
        Call call;
        // Synchronized with the block in onFailure, so a cancel cannot interleave with a retry.
        // Either this removes the retry's new call and cancels it, or onFailure finds the entry
        // gone and stops.
        synchronized (activeCalls) {
            call = activeCalls.remove(listener);
        }
        if (call != null) {
            // After cancel OkHttp calls onFailure, or a body read in progress throws; in both
            // cases the entry is already gone, so nothing is reported.
            call.cancel();
        }
    }

    private interface BodyReader {
        /**
         * Receives the body's contentLength, which OkHttp gives as -1 when the length is unknown.
         */
        void started(long length);

        /**
         * Hands the body on; stops without a word once the call is no longer active.
         */
        void read(InputStream body, Call call) throws IOException;

        void failed(DownloadError error);
    }

    /**
     * Marks failures of the local file, such as creating, writing or closing it, so they can be
     * told apart from failures reading the body stream.
     */
    private static final class FileError extends IOException {
        FileError(IOException cause) {
            super(cause);
        }
    }

    /**
     * Every header is set with header(), which replaces any earlier value under the same name.
     */
    private void start(String url, long callTimeoutMs, long retryCount, Object listener, BodyReader reader) {
        Request request;
        try {
            Request.Builder builder = new Request.Builder().url(url);
            for (Map.Entry<String, String> header : headers.entrySet()) {
                builder.header(header.getKey(), header.getValue());
            }
            request = builder.build();
        } catch (RuntimeException e) {
            // A null or malformed URL.
            reader.failed(new DownloadError(DownloadErrorType.NETWORK_ERROR, NetworkErrorType.UNSPECIFIED_ERROR + ": " + e.getMessage()));
            return;
        }
        enqueue(request, callTimeoutMs, retryCount, listener, reader);
    }

    /**
     * Each attempt makes a new Call, because an OkHttp Call can be executed only once.
     */
    private void enqueue(final Request request, final long callTimeoutMs, final long retriesLeft, final Object listener, final BodyReader reader) {
        final Call call = client.newCall(request);
        // A positive timeout bounds the whole call, covering connecting, sending and reading the
        // body; otherwise the client's default applies.
        if (callTimeoutMs > 0) {
            call.timeout().timeout(callTimeoutMs, TimeUnit.MILLISECONDS);
        }
        // put replaces the call of an earlier attempt, or of an earlier download with an equal
        // listener.
        activeCalls.put(listener, call);
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call failedCall, IOException e) {
                // False once remove() took the call out: a cancelled download says nothing more.
                synchronized (activeCalls) {
                    // The two-argument remove succeeds only while the entry still holds this exact
                    // call.
                    if (!activeCalls.remove(listener, call)) {
                        return;
                    }
                    // Only failures before a response are retried, so retryCount 2 allows at most
                    // 3 attempts. HTTP error codes and failures while reading the body are not
                    // retried.
                    if (retriesLeft > 0) {
                        enqueue(request, callTimeoutMs, retriesLeft - 1, listener, reader);
                        return;
                    }
                }
                // Called outside the lock, so the listener's code never runs while activeCalls is
                // locked.
                reader.failed(toError(e));
            }

            @Override
            public void onResponse(Call answeredCall, Response response) {
                // try-with-resources closes the body on every path, which releases the connection.
                try (ResponseBody body = response.body()) {
                    if (!isActive(listener, call)) {
                        return;
                    }
                    // A non-2xx status is reported as HTTP_ERROR without retrying, for example
                    // "404 Not Found".
                    if (!response.isSuccessful()) {
                        activeCalls.remove(listener, call);
                        reader.failed(new DownloadError(DownloadErrorType.HTTP_ERROR, response.code() + " " + response.message()));
                        return;
                    }
                    reader.started(body.contentLength());
                    try {
                        reader.read(body.byteStream(), call);
                    } catch (IOException e) {
                        // Only errors that escape read arrive here; the file reader handles
                        // FileError itself.
                        if (isActive(listener, call)) {
                            activeCalls.remove(listener, call);
                            reader.failed(toError(e));
                        }
                    }
                    // Clears the entry after a normal finish, so a later remove() does not cancel
                    // a call that is already done. It does nothing if the entry is already gone.
                    activeCalls.remove(listener, call);
                }
            }
        });
    }

    private boolean isActive(Object listener, Call call) {
        // Compares by identity: false once the entry is removed or replaced by a newer call.
        return activeCalls.get(listener) == call;
    }

    private DownloadError toError(IOException e) {
        // Looked up by the exact class, so a subclass does not match its parent's entry and falls
        // back to UNSPECIFIED_ERROR.
        NetworkErrorType type = configuration.supportedExceptions.get(e.getClass());
        if (type == null) {
            type = NetworkErrorType.UNSPECIFIED_ERROR;
        }
        DownloadErrorType errorType = type == NetworkErrorType.TIME_OUT ? DownloadErrorType.TIME_OUT : DownloadErrorType.NETWORK_ERROR;
        // Only TIME_OUT keeps its own download error type; every other kind becomes NETWORK_ERROR,
        // with the network type leading the message, for example "TIME_OUT: timeout".
        return new DownloadError(errorType, type + ": " + e.getMessage());
    }

    /**
     * A relative path is taken under the app's files folder.
     */
    private File resolve(String path) {
        File file = new File(path);
        // For example, "downloads/a.bin" becomes downloads/a.bin inside getFilesDir().
        return file.isAbsolute() ? file : new File(activity.getFilesDir(), path);
    }

    private static OutputStream openFile(File file) throws FileError {
        try {
            File parent = file.getParentFile();
            // Missing parent folders are created first; failing to create them is reported as a
            // FileError.
            if (parent != null && !parent.isDirectory() && !parent.mkdirs()) {
                throw new IOException("Cannot create " + parent);
            }
            // FileOutputStream truncates any existing file at this path.
            return new FileOutputStream(file);
        } catch (IOException e) {
            throw new FileError(e);
        }
    }
}
