/*
 * Tests the network bridge against a MockWebServer bound to 127.0.0.1. The request and hash
 * helpers serialize arguments in the engine's byte format. Calls go through
 * AndroidNetworkApiProtocol with a pointer pair and are checked both at the server and in the
 * callback line EngineLog records. setUp clears the shared AndroidModules fields before starting
 * the launcher so each test builds its network modules afresh, and tearDown unlinks the handle and
 * stops the server. Downloads are covered to memory in chunks, to file with hash checks, stopped
 * by removing the listener, and with retries; when only the error type matters, the Downloader is
 * driven directly through downloadToFile. Connectivity is tested by changing the shadow
 * ConnectivityManager or by pointing ping at a closed port.
 */
package com.ellelin.mobile.api.network;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.net.ConnectivityManager;

import com.ellelin.mobile.android.AndroidModules;
import com.ellelin.mobile.android.BaseActivity;
import com.ellelin.mobile.android.digest.DigestFactory;
import com.ellelin.mobile.android.network.Downloader;
import com.ellelin.mobile.android.network.connectivity.PingConfiguration;
import com.ellelin.mobile.api.network.errors.DownloadError;
import com.ellelin.mobile.api.network.errors.DownloadErrorType;
import com.ellelin.mobile.api.network.errors.NetworkErrorType;
import com.ellelin.mobile.bridge.ObjectMapper;
import com.ellelin.mobile.digest.Digest;
import com.ellelin.mobile.utils.MemoryOutputStream;
import com.pribeto.zombiesettlersv2.EngineLog;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;

import java.io.File;
import java.io.IOException;
import java.net.InetAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Collections;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;
import okhttp3.mockwebserver.SocketPolicy;

/**
 * The engine's calls on AndroidNetworkApiProtocol against a local server, and the rules
 * the HTTP, download and connectivity paths rest on.
 */
@RunWith(RobolectricTestRunner.class)
public class NetworkBridgeTest {
    /**
     * Prefix of each callback line this bridge writes to EngineLog.
     */
    private static final String BRIDGE = "com.ellelin.mobile.api.network.AndroidNetworkApiProtocol.";

    /**
     * Bound in setUp. Each test enqueues its responses in the order they will be served.
     */
    private final MockWebServer server = new MockWebServer();
    private BaseActivity activity;
    /**
     * The bridge handle linked for this test and unlinked in tearDown.
     */
    private int handle;

    @Before
    public void setUp() throws IOException {
        // Port 0 lets the system pick a free port, and server.url then builds URLs with the chosen
        // one.
        server.start(InetAddress.getByName("127.0.0.1"), 0);
        // A fresh process: the network modules are built anew for this launcher.
        AndroidModules.networkApi = null;
        AndroidModules.downloader = null;
        AndroidModules.requestExecutor = null;
        AndroidModules.internetConnectivityProvider = null;
        // The fields cleared above are rebuilt for the launcher started here.
        activity = EngineLog.start();
        handle = AndroidNetworkApiProtocol.link();
    }

    @After
    public void tearDown() throws IOException {
        AndroidNetworkApiProtocol.unlink(handle);
        server.shutdown();
    }

    @Test
    public void httpRequestReachesServerAndComesBackToEngine() throws Exception {
        server.enqueue(new MockResponse().setBody("pong"));
        // The 5000 ms timeout applies to the call. The helper sends the body "ping" as text/plain
        // and adds the header X-H: v.
        byte[] request = request(server.url("/api").toString(), HttpMethodType.POST, "ping".getBytes(),
                "text/plain", 5000);

        AndroidNetworkApiProtocol.sendHttpRequest(handle, request, 1101, 1102);

        // Returns null if nothing arrived within 5 seconds.
        RecordedRequest recorded = server.takeRequest(5, TimeUnit.SECONDS);
        assertEquals("POST", recorded.getMethod());
        assertEquals("ping", recorded.getBody().readUtf8());
        assertEquals("v", recorded.getHeader("X-H"));
        // Status 200, the 4-byte body "pong", no content type, message "OK".
        assertNotNull(EngineLog.await(BRIDGE + "HttpResponseHandler_handle(1101, 1102, [0, 0, 0, 0, -56, 0, 0, 0, 0, 4, 112, 111, 110, 103, 1, 0, 0, 2, 79, 75]"));
    }

    @Test
    public void failedRequestsAreCategorisedAndReachEngine() throws Exception {
        // A closed port refuses the connection, which is categorised as SOCKET_ERROR; the ordinal
        // follows the null-flag bytes in the expected text.
        AndroidNetworkApiProtocol.sendHttpRequest(handle,
                request("http://127.0.0.1:" + EngineLog.closedPort() + "/", HttpMethodType.GET, new byte[0], null, 5000), 1111, 1112);
        assertNotNull(EngineLog.await(BRIDGE + "HttpResponseHandler_onFailed(1111, 1112, [0, 0, 0, 0, 0, "
                + NetworkErrorType.SOCKET_ERROR.ordinal() + ", "));

        // Headers arrive after 1 second while the call timeout is 300 ms, so the call gives up
        // first and reports TIME_OUT.
        server.enqueue(new MockResponse().setBody("late").setHeadersDelay(1, TimeUnit.SECONDS));
        AndroidNetworkApiProtocol.sendHttpRequest(handle,
                request(server.url("/slow").toString(), HttpMethodType.GET, new byte[0], null, 300), 1113, 1114);
        assertNotNull(EngineLog.await(BRIDGE + "HttpResponseHandler_onFailed(1113, 1114, [0, 0, 0, 0, 0, "
                + NetworkErrorType.TIME_OUT.ordinal() + ", "));
    }

    @Test
    public void downloadToMemoryComesInChunks() throws Exception {
        server.enqueue(new MockResponse().setBody("abcdefghij"));

        // Chunk size 4 on a 10-byte body gives chunks of 4, 4 and 2 bytes: three progressUpdate
        // lines, the first being "abcd" (97 to 100) and the last "ij" (105, 106).
        AndroidNetworkApiProtocol.download(handle, server.url("/blob").toString(), 4, 0, 1201, 1202);

        // progressStart reports the total length, 10.
        assertNotNull(EngineLog.await(BRIDGE + "DownloadProgressListener_progressStart(1201, 1202, 10)"));
        assertNotNull(EngineLog.await(BRIDGE + "DownloadProgressListener_progressFinish(1201, 1202)"));
        // The count is taken only after progressFinish has been seen, so every update has already
        // been recorded.
        assertEquals(3, EngineLog.count(BRIDGE + "DownloadProgressListener_progressUpdate(1201, 1202, "));
        assertNotNull(EngineLog.await(BRIDGE + "DownloadProgressListener_progressUpdate(1201, 1202, [97, 98, 99, 100])"));
        assertNotNull(EngineLog.await(BRIDGE + "DownloadProgressListener_progressUpdate(1201, 1202, [105, 106])"));
    }

    @Test
    public void removingTheListenerStopsTheDownload() throws Exception {
        // One byte every 100 ms makes the 10-byte body take about a second. Chunk size 1 gives one
        // update per byte, leaving time to remove the listener mid-download.
        server.enqueue(new MockResponse().setBody("abcdefghij").throttleBody(1, 100, TimeUnit.MILLISECONDS));
        AndroidNetworkApiProtocol.download(handle, server.url("/slow").toString(), 1, 0, 1211, 1212);
        assertNotNull(EngineLog.await(BRIDGE + "DownloadProgressListener_progressUpdate(1211, 1212, "));

        // Removal uses the same pointer pair that was passed to download.
        AndroidNetworkApiProtocol.removeDownloadProgressListener(handle, 1211, 1212);
        // The first sleep lets any update already in flight be recorded; during the second,
        // nothing more may arrive, which shows the download stopped reporting.
        Thread.sleep(300);
        long told = EngineLog.count(BRIDGE + "DownloadProgressListener_");
        Thread.sleep(1000);

        assertEquals(told, EngineLog.count(BRIDGE + "DownloadProgressListener_"));
    }

    @Test
    public void downloadToFileChecksHash() throws Exception {
        server.enqueue(new MockResponse().setBody("abc"));
        File target = new File(activity.getFilesDir(), "dl/a.bin");
        // The map sent here becomes extra request headers, so the server later sees X-D: 1.
        AndroidNetworkApiProtocol.updateDownloaderConfig(handle, false, 2, 1,
                ObjectMapper.convert_StringToStringMap_To_ByteArray(Collections.singletonMap("X-D", "1")));

        AndroidNetworkApiProtocol.download(handle, server.url("/a").toString(), target.getPath(),
                hash(HashType.MD5, "900150983cd24fb0d6963f7d28e17f72"), 0, 1301, 1302);

        // For file downloads, progressUpdate reports the bytes downloaded so far; 3 is the whole
        // body.
        assertNotNull(EngineLog.await(BRIDGE + "DownloadToFileListener_progressUpdate(1301, 1302, 3)"));
        assertNotNull(EngineLog.await(BRIDGE + "DownloadToFileListener_progressFinish(1301, 1302)"));
        assertEquals("abc", new String(Files.readAllBytes(target.toPath()), StandardCharsets.UTF_8));
        assertEquals("1", server.takeRequest().getHeader("X-D"));
    }

    @Test
    public void downloadErrors() throws Exception {
        File target = new File(activity.getFilesDir(), "b.bin");
        server.enqueue(new MockResponse().setBody("abc"));
        AndroidNetworkApiProtocol.download(handle, server.url("/b").toString(), target.getPath(),
                hash(HashType.XXH64, "0000000000000000"), 0, 1401, 1402);
        assertNotNull(EngineLog.await(BRIDGE + "DownloadToFileListener_progressError(1401, 1402, [0, 0, 0, 0, 0, "
                + DownloadErrorType.HASH_MISMATCH.ordinal() + ", "));
        assertFalse("a file that fails its hash is not kept", target.exists());

        server.enqueue(new MockResponse().setResponseCode(404));
        // A 404 is reported as HTTP_ERROR; this call goes through the shared Downloader with no
        // hash and no retries.
        assertEquals(DownloadErrorType.HTTP_ERROR, downloadToFile(downloader(), server.url("/d").toString(), target,
                null, null, 0).getErrorType());
    }

    @Test
    public void eachHashTypeChecksWithItsAlgorithm() {
        // Published digests of empty input, in the hex form the engine sends.
        String[] expected = {"d41d8cd98f00b204e9800998ecf8427e", "ef46db3751d8e999", "2d06800538d394c2",
                "99aa06d3014798d86001c324468d497f"};
        for (HashType type : HashType.values()) {
            Digest digest = DigestFactory.createDigest(type);
            // Appending zero bytes checks each algorithm's digest of empty input.
            digest.append(new byte[0], 0, 0);
            byte[] out = new byte[digest.getDigestLength()];
            digest.digest(out, 0);
            StringBuilder hex = new StringBuilder();
            for (byte b : out) {
                // Two lower-case hex digits per byte, the form of the expected strings.
                hex.append(String.format("%02x", b));
            }
            assertEquals(type.name(), expected[type.ordinal()], hex.toString());
        }
    }

    @Test
    public void failedTriesAreRetriedUpToRetryCount() throws Exception {
        File target = new File(activity.getFilesDir(), "r.bin");
        // Without OkHttp's own retry, so each broken connection is one try.
        Downloader downloader = new Downloader(activity, new Configuration.Builder().build(), new OkHttpClient());
        server.enqueue(new MockResponse().setSocketPolicy(SocketPolicy.DISCONNECT_AT_START));
        // With 0 retries, a connection dropped at start surfaces as NETWORK_ERROR.
        assertEquals(DownloadErrorType.NETWORK_ERROR, downloadToFile(downloader, server.url("/r").toString(), target,
                null, null, 0).getErrorType());
        server.enqueue(new MockResponse().setSocketPolicy(SocketPolicy.DISCONNECT_AT_START));
        server.enqueue(new MockResponse().setBody("abc"));
        // With 1 retry, the first dropped connection is tried again and the second queued response
        // succeeds, so the result is null and the file holds 3 bytes.
        assertNull(downloadToFile(downloader, server.url("/r").toString(), target, null, null, 1));
        assertEquals(3, target.length());
    }

    @Test
    public void connectivityAndDns() throws Exception {
        AndroidNetworkApiProtocol.addNetworkStateListener(handle, 1501, 1502);
        assertTrue(AndroidNetworkApiProtocol.isNetworkAvailable(handle));

        ConnectivityManager cm = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Clearing the active network info and firing onLost on every registered callback
        // simulates losing the network both for state queries and for callbacks.
        Shadows.shadowOf(cm).setActiveNetworkInfo(null);
        for (ConnectivityManager.NetworkCallback callback : Shadows.shadowOf(cm).getNetworkCallbacks()) {
            callback.onLost(null);
        }

        assertNotNull(EngineLog.await(BRIDGE + "NetworkStateListener_onConnectivityStatusChanged(1501, 1502, false)"));
        assertFalse(AndroidNetworkApiProtocol.isNetworkAvailable(handle));
        // Byte 4 is the low byte of the ordinal written after the one-byte null flag; it holds the
        // whole ordinal while that ordinal is below 128.
        assertEquals(ConnectionType.NONE.ordinal(), AndroidNetworkApiProtocol.getConnectionType(handle)[4]);

        AndroidNetworkApiProtocol.resolveDNS(handle, "localhost", 1503, 1504);
        // The resolved addresses for localhost include 127.0.0.1.
        assertTrue(EngineLog.await(BRIDGE + "HostDNSResolverListener_onResolved(1503, 1504, ").contains("127.0.0.1"));
        // "[::1" is an unclosed IPv6 literal; the resolver rejects it with UnknownHostException,
        // which is reported through onFailed.
        AndroidNetworkApiProtocol.resolveDNS(handle, "[::1", 1505, 1506);
        assertNotNull(EngineLog.await(BRIDGE + "HostDNSResolverListener_onFailed(1505, 1506, UnknownHostException"));
    }

    @Test
    public void unansweredPingMeansOffline() throws Exception {
        // Ping points at a closed port, so no ping is answered. The API and provider fields are
        // cleared again so that the link below builds them with this configuration.
        AndroidModules.pingConfig = new PingConfiguration("http://127.0.0.1:" + EngineLog.closedPort() + "/", 60000, 1000);
        AndroidModules.networkApi = null;
        AndroidModules.internetConnectivityProvider = null;
        int pinging = AndroidNetworkApiProtocol.link();

        // Adding the listener starts the tracking, and the unanswered ping leads to a false
        // report.
        AndroidNetworkApiProtocol.addNetworkStateListener(pinging, 1601, 1602);

        assertNotNull(EngineLog.await(BRIDGE + "NetworkStateListener_onConnectivityStatusChanged(1601, 1602, false)"));
        assertFalse(AndroidNetworkApiProtocol.isNetworkAvailable(pinging));
        // This second handle is unlinked here; tearDown unlinks only the main one.
        AndroidNetworkApiProtocol.unlink(pinging);
    }

    /**
     * Writes a request in field order: a null flag and the timeout as int, then a null flag with
     * the content length and bytes, then the URL and content-type strings. Next come a null flag
     * with one header pair X-H: v, and a null flag with the method ordinal; last is the timeout
     * again, as a long. The bridge decodes by position, so any change of order or field type
     * breaks it.
     */
    private static byte[] request(String url, HttpMethodType method, byte[] content, String type, long callTimeoutMs) {
        MemoryOutputStream out = new MemoryOutputStream();
        out.writeBoolean(false);
        out.writeInt((int) callTimeoutMs);
        out.writeBoolean(false);
        out.writeInt(content.length);
        out.write(content);
        ObjectMapper.writeString(url, out);
        ObjectMapper.writeString(type, out);
        out.writeBoolean(false);
        out.writeInt(1);
        out.writeBoolean(false);
        ObjectMapper.writeString("X-H", out);
        ObjectMapper.writeString("v", out);
        out.writeBoolean(false);
        out.writeInt(method.ordinal());
        out.writeLong(callTimeoutMs);
        return out.getByteArray();
    }

    /**
     * A null flag for the hash, then a null flag and the HashType ordinal, then the hex value as a
     * string.
     */
    private static byte[] hash(HashType type, String value) {
        MemoryOutputStream out = new MemoryOutputStream();
        out.writeBoolean(false);
        out.writeBoolean(false);
        out.writeInt(type.ordinal());
        ObjectMapper.writeString(value, out);
        return out.getByteArray();
    }

    private static Downloader downloader() {
        // The shared Downloader, the same one the bridge uses, taken from AndroidModules.
        return AndroidModules.getDownloader();
    }

    /** The download's error, or null when it finished. */
    private static DownloadError downloadToFile(Downloader downloader, String url, File target, HashType type,
                                                String value, long retries) throws Exception {
        // The listener completes the future on error or on finish and ignores start and update.
        // get waits at most 10 seconds and throws TimeoutException if neither comes.
        CompletableFuture<DownloadError> result = new CompletableFuture<>();
        DownloadToFileRequest request = new DownloadToFileRequest(target.getPath(), url);
        request.setHashType(type);
        request.setHashValue(value);
        downloader.download(request, retries, new DownloadToFileListener() {
            @Override
            public void progressError(DownloadError error) {
                result.complete(error);
            }

            @Override
            public void progressFinish() {
                result.complete(null);
            }

            @Override
            public void progressStart(long contentLengthBytes) {
            }

            @Override
            public void progressUpdate(long bytesDownloaded) {
            }
        });
        return result.get(10, TimeUnit.SECONDS);
    }
}
