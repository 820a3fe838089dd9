/*
 * Serves media playback data over HTTP through an OkHttp client. Each OkHttpDataSource the factory
 * creates turns a DataSpec into a request carrying the factory's user agent, the spec's headers
 * and, when needed, a Range header. read then hands out body bytes until bytesLeft reaches zero or
 * the stream ends. open must come before read. close releases the response and reports the
 * transfer end only after an open that succeeded. userAgent is read on every open, so a change to
 * it affects later opens from any source this factory made.
 */
package unnamed;

import android.net.Uri;

import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.PlaybackException;
import com.google.android.exoplayer2.upstream.BaseDataSource;
import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.upstream.DataSpec;
import com.google.android.exoplayer2.upstream.HttpDataSource;

import java.io.IOException;
import java.io.InputStream;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Media data over the given OkHttp client (and so through its cache), with the user agent set on
 * the factory.
 */
public class HttpDataSourceFactory implements DataSource.Factory {
    private final OkHttpClient client;
    public String userAgent;

    public HttpDataSourceFactory(OkHttpClient client) {
        this.client = client;
    }

    @Override
    public DataSource createDataSource() {
        return new OkHttpDataSource();
    }

    private final class OkHttpDataSource extends BaseDataSource {
        private DataSpec dataSpec;
        private Response response;
        private InputStream stream;
        /**
         * Bytes still to deliver, or C.LENGTH_UNSET when neither the spec nor the response gives a
         * length; read reports end of input once it is zero.
         */
        private long bytesLeft;

        OkHttpDataSource() {
            // true marks the source as network-backed for BaseDataSource's transfer listeners.
            super(true);
        }

        @Override
        public long open(DataSpec dataSpec) throws IOException {
            this.dataSpec = dataSpec;
            transferInitializing(dataSpec);
            Request.Builder request = new Request.Builder().url(dataSpec.uri.toString());
            if (userAgent != null) {
                request.header("User-Agent", userAgent);
            }
            for (java.util.Map.Entry<String, String> header : dataSpec.httpRequestHeaders.entrySet()) {
                request.header(header.getKey(), header.getValue());
            }
            // A range is requested only for a nonzero start or a known length: position 100 with
            // length 50 gives "bytes=100-149", and position 100 with an unset length gives the
            // open-ended "bytes=100-".
            if (dataSpec.position != 0 || dataSpec.length != C.LENGTH_UNSET) {
                String end = dataSpec.length == C.LENGTH_UNSET ? "" : String.valueOf(dataSpec.position + dataSpec.length - 1);
                request.header("Range", "bytes=" + dataSpec.position + "-" + end);
            }
            // The response is kept only once open succeeds, so close() after a failed open
            // reports no transfer end.
            Response opened;
            try {
                opened = client.newCall(request.build()).execute();
            } catch (IOException e) {
                throw new HttpDataSource.HttpDataSourceException(e, dataSpec,
                        PlaybackException.ERROR_CODE_IO_NETWORK_CONNECTION_FAILED, HttpDataSource.HttpDataSourceException.TYPE_OPEN);
            }
            // A non-2xx answer closes the response before throwing with its code, message and
            // headers, so no body stays open.
            if (!opened.isSuccessful()) {
                opened.close();
                throw new HttpDataSource.InvalidResponseCodeException(opened.code(), opened.message(), null,
                        opened.headers().toMultimap(), dataSpec, new byte[0]);
            }
            InputStream body = opened.body().byteStream();
            // A 200 means the server sent the whole resource despite the range, so the body is
            // skipped forward to position; any other success code, such as 206, is taken as
            // already starting there.
            long skip = opened.code() == 200 ? dataSpec.position : 0;
            try {
                // InputStream.skip may skip fewer bytes than asked; a short skip fails the open,
                // and the response is closed before rethrowing.
                if (skip > 0 && body.skip(skip) != skip) {
                    throw new IOException("Could not skip to " + dataSpec.position);
                }
            } catch (IOException e) {
                opened.close();
                throw e;
            }
            response = opened;
            stream = body;
            long contentLength = response.body().contentLength();
            // A requested length takes priority; otherwise the body length minus the skipped bytes
            // is used, so content length 1000 after skipping 100 leaves 900; a body length of -1
            // (unknown) leaves the count unset.
            bytesLeft = dataSpec.length != C.LENGTH_UNSET ? dataSpec.length
                    : contentLength == -1 ? C.LENGTH_UNSET : contentLength - skip;
            transferStarted(dataSpec);
            return bytesLeft;
        }

        @Override
        public int read(byte[] buffer, int offset, int length) throws IOException {
            if (length == 0) {
                return 0;
            }
            if (bytesLeft == 0) {
                return C.RESULT_END_OF_INPUT;
            }
            // A known remainder caps the read so it never passes the requested range; the int cast
            // cannot overflow because the minimum is at most length.
            int toRead = bytesLeft == C.LENGTH_UNSET ? length : (int) Math.min(length, bytesLeft);
            int read = stream.read(buffer, offset, toRead);
            // If the stream ends before bytesLeft reaches zero, end of input is returned and
            // bytesLeft is left as it was.
            if (read == -1) {
                return C.RESULT_END_OF_INPUT;
            }
            if (bytesLeft != C.LENGTH_UNSET) {
                bytesLeft -= read;
            }
            bytesTransferred(read);
            return read;
        }

        @Override
        public Uri getUri() {
            return dataSpec == null ? null : dataSpec.uri;
        }

        @Override
        public void close() {
            // response is set only after a successful open, so a second close, or a close after a
            // failed open, does nothing and reports no second transfer end.
            if (response != null) {
                response.close();
                response = null;
                stream = null;
                transferEnded();
            }
        }
    }
}
