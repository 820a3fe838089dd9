/*
 * Bridges native code to Java NetworkApiProtocol implementations through integer handles and flat
 * byte arrays. Native callers first get a handle from link, which asks the Supplier set by
 * initialize for a new implementation and stores it in a shared static list. Every other static
 * entry point looks that implementation up by handle and forwards the call. Structured arguments
 * such as HttpRequest and HashEntry arrive as byte arrays and are decoded by the read helpers,
 * while responses and errors are encoded by the write helpers before being passed back. Listener
 * and handler arguments arrive as a pair of native pointers and are wrapped in the nested Native
 * classes, which forward each event to the matching native method through RenderingThreadRunner.
 */
package com.ellelin.mobile.api.network;

import com.ellelin.mobile.api.network.errors.DownloadError;
import com.ellelin.mobile.api.network.errors.DownloadErrorType;
import com.ellelin.mobile.api.network.errors.NetworkError;
import com.ellelin.mobile.api.network.errors.NetworkErrorType;
import com.ellelin.mobile.bridge.ObjectMapper;
import com.ellelin.mobile.utils.MemoryOutputStream;
import com.ellelin.mobile.utils.RenderingThreadRunner;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.util.List;
import java.util.Map;

import unnamed.ErrorReporter;
import unnamed.ExceptionReporter;
import unnamed.ListFactory;
import unnamed.MessageFormatter;

public final class AndroidNetworkApiProtocol extends ObjectMapper {
    /**
     * Factory that link calls once for every handle it hands out; whatever it returns is the
     * implementation bound to that handle.
     */
    public static interface Supplier {
        NetworkApiProtocol get();
    }

    /**
     * Set by initialize and read by every link call without a null check, so initialize must run
     * before the first link.
     */
    private static Supplier implementationSupplier;

    /**
     * A slot's index is the handle given to native code. unlink clears a slot to null instead of
     * removing it, so the indexes of other live handles never shift, and link fills the lowest
     * null slot before it grows the list.
     */
    private static List<NetworkApiProtocol> implementations = ListFactory.newList();

    /**
     * Encodes the value into a fresh MemoryOutputStream and returns the collected bytes; the three
     * converters below follow the same pattern for their own types.
     */
    private static byte[] convert_ConnectionType_To_ByteArray(final ConnectionType a_connectionType)
    {
        MemoryOutputStream l_stream = new MemoryOutputStream();
        writeConnectionType(a_connectionType, l_stream);
        return l_stream.getByteArray();
    }

    private static byte[] convert_DownloadError_To_ByteArray(final DownloadError a_downloadError)
    {
        MemoryOutputStream l_stream = new MemoryOutputStream();
        writeDownloadError(a_downloadError, l_stream);
        return l_stream.getByteArray();
    }

    /**
     * The bytes produced here are what HttpResponseHandler_handle receives on the native side.
     */
    private static byte[] convert_HttpResponse_To_ByteArray(final HttpResponse a_httpResponse)
    {
        MemoryOutputStream l_stream = new MemoryOutputStream();
        writeHttpResponse(a_httpResponse, l_stream);
        return l_stream.getByteArray();
    }

    private static byte[] convert_NetworkError_To_ByteArray(final NetworkError a_networkError)
    {
        MemoryOutputStream l_stream = new MemoryOutputStream();
        writeNetworkError(a_networkError, l_stream);
        return l_stream.getByteArray();
    }

    /**
     * Decodes a HashEntry from caller-supplied bytes. On IOException, for example when the array
     * ends before all fields are read, the error is reported and null is returned, so download
     * then passes a null hash to the implementation exactly as if the encoded null flag had been
     * true.
     */
    private static HashEntry convert_ByteArray_To_HashEntry(final byte[] a_byteArray)
    {
        try (DataInputStream l_stream = new DataInputStream(new ByteArrayInputStream(a_byteArray)))
        {
            return readHashEntry(l_stream);
        }
        catch (IOException a_error)
        {
            ExceptionReporter.report(a_error);
        }
        return null;
    }

    /**
     * Same scheme as the HashEntry decoder: an IOException is reported and becomes a null request,
     * which sendHttpRequest forwards unchanged.
     */
    private static HttpRequest convert_ByteArray_To_HttpRequest(final byte[] a_byteArray)
    {
        try (DataInputStream l_stream = new DataInputStream(new ByteArrayInputStream(a_byteArray)))
        {
            return readHttpRequest(l_stream);
        }
        catch (IOException a_error)
        {
            ExceptionReporter.report(a_error);
        }
        return null;
    }

    /**
     * Layout is a null flag, a four-byte big-endian length, then that many raw bytes. A two-byte
     * array {7, 8} is read from seven bytes: flag false, length 2, then 7 and 8.
     */
    private static byte[] readByteArray(DataInputStream a_stream) throws IOException
    {
        boolean l_isNull = a_stream.readBoolean();
        if (l_isNull)
        {
            return null;
        }

        // A negative length makes this allocation throw NegativeArraySizeException, which is not
        // an IOException and so is not caught by the converters above.
        byte[] l_array = new byte[a_stream.readInt()];
        // readFully blocks until the whole array is filled and throws EOFException if input runs
        // out first, so a truncated payload never yields a partly filled array.
        a_stream.readFully(l_array);
        return l_array;
    }

    /**
     * After the null flag the fields come in a fixed order: the hash type first, then the value
     * string read by the inherited readString.
     */
    private static HashEntry readHashEntry(DataInputStream a_stream) throws IOException
    {
        boolean l_isNull = a_stream.readBoolean();
        if (l_isNull)
        {
            return null;
        }

        HashEntry l_hashEntry = new HashEntry();
        l_hashEntry.setType(readHashType(a_stream));
        l_hashEntry.setValue(readString(a_stream));
        return l_hashEntry;
    }

    private static HashType readHashType(DataInputStream a_stream) throws IOException
    {
        boolean l_isNull = a_stream.readBoolean();
        if (l_isNull)
        {
            return null;
        }
        // The int is an enum ordinal, so its meaning depends on the declaration order of HashType;
        // 0 picks the first constant, and an index outside the range throws
        // ArrayIndexOutOfBoundsException rather than IOException.
        return HashType.values()[a_stream.readInt()];
    }

    /**
     * Reads the field name first and the value second; whoever encodes a header must write them in
     * that same order.
     */
    private static HttpHeader readHttpHeader(DataInputStream a_stream) throws IOException
    {
        boolean l_isNull = a_stream.readBoolean();
        if (l_isNull)
        {
            return null;
        }

        HttpHeader l_httpHeader = new HttpHeader();
        l_httpHeader.setHeaderField(readString(a_stream));
        l_httpHeader.setValue(readString(a_stream));
        return l_httpHeader;
    }

    /**
     * After the null flag come an int count and then each header with its own null flag, so
     * entries of a non-null array may themselves be null. A count of 0 yields an empty array, not
     * null.
     */
    private static HttpHeader[] readHttpHeaderArray(DataInputStream a_stream) throws IOException
    {
        boolean l_isNull = a_stream.readBoolean();
        if (l_isNull)
        {
            return null;
        }

        int l_length = a_stream.readInt();
        HttpHeader[] l_array = new HttpHeader[l_length];
        for (int i = 0; i < l_length; i++)
        {
            l_array[i] = readHttpHeader(a_stream);
        }
        return l_array;
    }

    /**
     * The reads below define the request layout: int retry policy timeout, content byte array, url
     * string, type string, header array, method type, and finally a long call timeout in
     * milliseconds. Inserting or reordering a field here shifts every later read and misreads the
     * rest of the payload.
     */
    private static HttpRequest readHttpRequest(DataInputStream a_stream) throws IOException
    {
        boolean l_isNull = a_stream.readBoolean();
        if (l_isNull)
        {
            return null;
        }

        HttpRequest l_request = new HttpRequest();
        l_request.setRetryPolicyTimeout(a_stream.readInt());
        l_request.setContent(readByteArray(a_stream));
        l_request.setUrl(readString(a_stream));
        l_request.setType(readString(a_stream));
        l_request.setHeaders(readHttpHeaderArray(a_stream));
        l_request.setHttpMethodType(readHttpMethodType(a_stream));
        l_request.setCallTimeoutMs(a_stream.readLong());
        return l_request;
    }

    private static HttpMethodType readHttpMethodType(DataInputStream a_stream) throws IOException
    {
        boolean l_isNull = a_stream.readBoolean();
        if (l_isNull)
        {
            return null;
        }
        // Decoded by ordinal like HashType, so reordering HttpMethodType constants changes which
        // method an incoming int selects.
        return HttpMethodType.values()[a_stream.readInt()];
    }

    /**
     * Mirror of readByteArray: a lone true flag for null, otherwise false, the length, and the raw
     * bytes.
     */
    private static void writeByteArray(byte[] a_value, MemoryOutputStream a_stream)
    {
        if (a_value == null)
        {
            a_stream.writeBoolean(true);
            return;
        }
        a_stream.writeBoolean(false);
        a_stream.writeInt(a_value.length);
        a_stream.write(a_value);
    }

    /**
     * Enums are written as a null flag plus ordinal, the same form readHashType and
     * readHttpMethodType decode; getConnectionType returns exactly these bytes.
     */
    private static void writeConnectionType(ConnectionType a_value, MemoryOutputStream a_stream)
    {
        if (a_value == null)
        {
            a_stream.writeBoolean(true);
            return;
        }

        a_stream.writeBoolean(false);
        a_stream.writeInt(a_value.ordinal());
    }

    /**
     * Writes the error type before the message, so a decoder must read them in that order.
     */
    private static void writeDownloadError(DownloadError a_value, MemoryOutputStream a_stream)
    {
        if (a_value == null)
        {
            a_stream.writeBoolean(true);
            return;
        }

        a_stream.writeBoolean(false);
        writeDownloadErrorType(a_value.getErrorType(), a_stream);
        writeString(a_value.getMessage(), a_stream);
    }

    private static void writeDownloadErrorType(DownloadErrorType a_value, MemoryOutputStream a_stream)
    {
        if (a_value == null)
        {
            a_stream.writeBoolean(true);
            return;
        }

        a_stream.writeBoolean(false);
        a_stream.writeInt(a_value.ordinal());
    }

    /**
     * Layout after the null flag: int status code, result bytes, content type string, status
     * message string. A null result still writes its own flag, so the strings after it stay
     * aligned.
     */
    private static void writeHttpResponse(HttpResponse a_value, MemoryOutputStream a_stream)
    {
        if (a_value == null)
        {
            a_stream.writeBoolean(true);
            return;
        }

        a_stream.writeBoolean(false);
        a_stream.writeInt(a_value.getStatusCode());
        writeByteArray(a_value.getResult(), a_stream);
        writeString(a_value.getContentType(), a_stream);
        writeString(a_value.getStatusMessage(), a_stream);
    }

    /**
     * Layout after the null flag: error type, description string, then the int error code last.
     */
    private static void writeNetworkError(NetworkError a_value, MemoryOutputStream a_stream)
    {
        if (a_value == null)
        {
            a_stream.writeBoolean(true);
            return;
        }

        a_stream.writeBoolean(false);
        writeNetworkErrorType(a_value.getType(), a_stream);
        writeString(a_value.getErrorDescription(), a_stream);
        a_stream.writeInt(a_value.getErrorCode());
    }

    private static void writeNetworkErrorType(NetworkErrorType a_value, MemoryOutputStream a_stream)
    {
        if (a_value == null)
        {
            a_stream.writeBoolean(true);
            return;
        }

        a_stream.writeBoolean(false);
        a_stream.writeInt(a_value.ordinal());
    }

    /**
     * Each native callback receives the two pointers stored in a wrapper plus the event payload;
     * structured payloads arrive as byte arrays built by the write helpers above.
     */
    public static native void DownloadProgressListener_progressError(long a_ptr, long a_ctxPtr, byte[] a_error);

    public static native void DownloadProgressListener_progressFinish(long a_ptr, long a_ctxPtr);

    public static native void DownloadProgressListener_progressStart(long a_ptr, long a_ctxPtr, long a_length);

    public static native void DownloadProgressListener_progressUpdate(long a_ptr, long a_ctxPtr, byte[] a_progress);

    public static native void DownloadToFileListener_progressError(long a_ptr, long a_ctxPtr, byte[] a_error);

    public static native void DownloadToFileListener_progressFinish(long a_ptr, long a_ctxPtr);

    public static native void DownloadToFileListener_progressStart(long a_ptr, long a_ctxPtr, long a_contentLengthBytes);

    public static native void DownloadToFileListener_progressUpdate(long a_ptr, long a_ctxPtr, long a_bytesDownloaded);

    public static native void HostDNSResolverListener_onFailed(long a_ptr, long a_ctxPtr, String a_message);

    public static native void HostDNSResolverListener_onResolved(long a_ptr, long a_ctxPtr, String a_ips);

    public static native void HttpResponseHandler_handle(long a_ptr, long a_ctxPtr, byte[] a_httpResponse);

    public static native void HttpResponseHandler_onFailed(long a_ptr, long a_ctxPtr, byte[] a_httpResponse);

    public static native void NetworkStateListener_onConnectivityStatusChanged(long a_ptr, long a_ctxPtr, boolean a_isInternetConnectionAvailable);

    /**
     * Public so the nested listener classes can encode errors before handing off their callbacks;
     * httpResponseToBytes and networkErrorToBytes serve the same role for the HTTP handler.
     */
    public static byte[] downloadErrorToBytes(DownloadError a_error)
    {
        return convert_DownloadError_To_ByteArray(a_error);
    }

    /**
     * Wraps the native pointer pair in a listener object and registers it; a later
     * removeNetworkStateListener with the same pair builds an equal wrapper. a_thisHandle must be
     * a linked handle, because no range check is made here, unlike getImplementation.
     */
    public static void addNetworkStateListener(final int a_thisHandle, long a_listenerPtr, long a_listenerCtxPtr)
    {
        NetworkStateListener l_listener = new AndroidNetworkApiProtocol.NativeNetworkStateListener(a_listenerPtr, a_listenerCtxPtr);
        implementations.get(a_thisHandle).addNetworkStateListener(l_listener);
    }

    public static byte[] httpResponseToBytes(HttpResponse a_response)
    {
        return convert_HttpResponse_To_ByteArray(a_response);
    }

    public static byte[] networkErrorToBytes(NetworkError a_error)
    {
        return convert_NetworkError_To_ByteArray(a_error);
    }

    /**
     * Overload whose progress is reported through DownloadProgressListener; a_maxBytes and
     * a_retryCount are passed through unchanged.
     */
    public static void download(final int a_thisHandle, String a_url, long a_maxBytes, long a_retryCount, long a_listenerPtr, long a_listenerCtxPtr)
    {
        DownloadProgressListener l_listener = new AndroidNetworkApiProtocol.NativeDownloadProgressListener(a_listenerPtr, a_listenerCtxPtr);
        implementations.get(a_thisHandle).download(a_url, a_maxBytes, a_retryCount, l_listener);
    }

    /**
     * Overload that writes to a_outputPath. The hash arrives encoded and is decoded first, so both
     * a true null flag and a decode failure give the implementation a null HashEntry.
     */
    public static void download(final int a_thisHandle, String a_url, String a_outputPath, byte[] a_hash, long a_retryCount, long a_listenerPtr, long a_listenerCtxPtr)
    {
        HashEntry l_hash = convert_ByteArray_To_HashEntry(a_hash);
        DownloadToFileListener l_listener = new AndroidNetworkApiProtocol.NativeDownloadToFileListener(a_listenerPtr, a_listenerCtxPtr);
        implementations.get(a_thisHandle).download(a_url, a_outputPath, l_hash, a_retryCount, l_listener);
    }

    /**
     * Returns the connection type as a null flag plus ordinal instead of an enum, because the
     * caller receives it as bytes.
     */
    public static byte[] getConnectionType(final int a_thisHandle)
    {
        return convert_ConnectionType_To_ByteArray(implementations.get(a_thisHandle).getConnectionType());
    }

    /**
     * The only lookup that checks the handle: outside 0 to size minus one it reports an error and
     * returns null. An unlinked handle passes the check and still yields null, because its slot
     * holds null.
     */
    public static NetworkApiProtocol getImplementation(int a_handle)
    {
        if ((a_handle < 0) || (a_handle >= implementations.size()))
        {
            ErrorReporter.report(MessageFormatter.format(a_handle, "Invalid handle: "));
            return null;
        }
        return implementations.get(a_handle);
    }

    public static void initialize(Supplier a_supplier)
    {
        implementationSupplier = a_supplier;
    }

    public static boolean isNetworkAvailable(final int a_thisHandle)
    {
        return implementations.get(a_thisHandle).isNetworkAvailable();
    }

    /**
     * Example: with slots [A, null, C], indexOf finds 1 and the new implementation goes into slot
     * 1; with [A, B] there is no null, so 2 is returned and the list grows to three slots. A fresh
     * instance is requested from the supplier on every call.
     */
    public static int link()
    {
        synchronized (implementations)
        {
            int l_handle = implementations.indexOf(null);
            if (l_handle < 0)
            {
                l_handle = implementations.size();
                implementations.add(implementationSupplier.get());
            }
            else
            {
                implementations.set(l_handle, implementationSupplier.get());
            }

            return l_handle;
        }
    }

    /**
     * Returns the implementation's own result for the URI request; nothing is encoded.
     */
    public static boolean openURI(final int a_thisHandle, String a_uri)
    {
        return implementations.get(a_thisHandle).openURI(a_uri);
    }

    /**
     * Builds a new wrapper from the same pointer pair instead of reusing the registered one;
     * removal depends on the wrapper's equals and hashCode comparing both pointers.
     */
    public static void removeDownloadProgressListener(final int a_thisHandle, long a_listenerPtr, long a_listenerCtxPtr)
    {
        DownloadProgressListener l_listener = new AndroidNetworkApiProtocol.NativeDownloadProgressListener(a_listenerPtr, a_listenerCtxPtr);
        implementations.get(a_thisHandle).removeDownloadProgressListener(l_listener);
    }

    public static void removeDownloadToFileListener(final int a_thisHandle, long a_listenerPtr, long a_listenerCtxPtr)
    {
        DownloadToFileListener l_listener = new AndroidNetworkApiProtocol.NativeDownloadToFileListener(a_listenerPtr, a_listenerCtxPtr);
        implementations.get(a_thisHandle).removeDownloadToFileListener(l_listener);
    }

    public static void removeNetworkStateListener(final int a_thisHandle, long a_listenerPtr, long a_listenerCtxPtr)
    {
        NetworkStateListener l_listener = new AndroidNetworkApiProtocol.NativeNetworkStateListener(a_listenerPtr, a_listenerCtxPtr);
        implementations.get(a_thisHandle).removeNetworkStateListener(l_listener);
    }

    /**
     * The wrapper forwards the result or failure message to native code as a plain String, with no
     * byte encoding.
     */
    public static void resolveDNS(final int a_thisHandle, String a_host, long a_listenerPtr, long a_listenerCtxPtr)
    {
        HostDNSResolverListener l_listener = new AndroidNetworkApiProtocol.NativeHostDNSResolverListener(a_listenerPtr, a_listenerCtxPtr);
        implementations.get(a_thisHandle).resolveDNS(a_host, l_listener);
    }

    /**
     * Decodes the request before wrapping the handler; a failed decode still reaches the
     * implementation, with a null request.
     */
    public static void sendHttpRequest(final int a_thisHandle, byte[] a_request, long a_handlerPtr, long a_handlerCtxPtr)
    {
        HttpRequest l_request = convert_ByteArray_To_HttpRequest(a_request);
        HttpResponseHandler l_handler = new AndroidNetworkApiProtocol.NativeHttpResponseHandler(a_handlerPtr, a_handlerCtxPtr);
        implementations.get(a_thisHandle).sendHttpRequest(l_request, l_handler);
    }

    /**
     * Clears the slot rather than removing it so other handles keep their indexes; the next link
     * reuses this slot. Unlinking the same handle twice just writes null again.
     */
    public static void unlink(int a_handle)
    {
        if ((a_handle < 0) || (a_handle >= implementations.size()))
        {
            ErrorReporter.report(MessageFormatter.format(a_handle, "Invalid handle: "));
            return;
        }
        implementations.set(a_handle, null);
    }

    /**
     * Headers arrive as an encoded string-to-string map and are decoded by the inherited
     * ObjectMapper helper; the other settings are plain ints and a boolean.
     */
    public static void updateDownloaderConfig(final int a_thisHandle, boolean a_keepConnectionAliveBetweenRequests, int a_maxConcurrentRequests, int a_maxRequestsToHost, byte[] a_headers)
    {
        Map<String, String> l_headers = ObjectMapper.convert_ByteArray_To_StringToStringMap(a_headers);
        implementations.get(a_thisHandle).updateDownloaderConfig(a_keepConnectionAliveBetweenRequests, a_maxConcurrentRequests, a_maxRequestsToHost, l_headers);
    }

    /**
     * Adapter that turns download progress events into native calls, identified by the pointer and
     * context pointer given at construction. Both fields are final, so one wrapper always names
     * the same native listener.
     */
    public static class NativeDownloadProgressListener implements DownloadProgressListener
    {
        private final long ctxPointer;
        private final long pointer;

        public NativeDownloadProgressListener(long a_pointer, long a_ctxPointer)
        {
            pointer = a_pointer;
            ctxPointer = a_ctxPointer;
        }

        @Override
        public void progressError(DownloadError a_error)
        {
            // Encoded before the Runnable is built, so the Runnable captures only the finished
            // byte array and not the DownloadError object.
            final byte[] l_error = AndroidNetworkApiProtocol.downloadErrorToBytes(a_error);
            // Each event uses a new RenderingThreadRunner; the native call is made from the
            // Runnable given to it, not directly from this method.
            RenderingThreadRunner l_runner = new RenderingThreadRunner();
            l_runner.run(new Runnable() {
                @Override
                public void run() {
                    AndroidNetworkApiProtocol.DownloadProgressListener_progressError(
                        AndroidNetworkApiProtocol.NativeDownloadProgressListener.getPointer(AndroidNetworkApiProtocol.NativeDownloadProgressListener.this),
                        AndroidNetworkApiProtocol.NativeDownloadProgressListener.getCtxPointer(AndroidNetworkApiProtocol.NativeDownloadProgressListener.this),
                        l_error);
                }
            });
        }

        @Override
        public void progressFinish()
        {
            RenderingThreadRunner l_runner = new RenderingThreadRunner();
            l_runner.run(new Runnable() {
                @Override
                public void run() {
                    AndroidNetworkApiProtocol.DownloadProgressListener_progressFinish(
                        AndroidNetworkApiProtocol.NativeDownloadProgressListener.getPointer(AndroidNetworkApiProtocol.NativeDownloadProgressListener.this),
                        AndroidNetworkApiProtocol.NativeDownloadProgressListener.getCtxPointer(AndroidNetworkApiProtocol.NativeDownloadProgressListener.this));
                }
            });
        }

        @Override
        public void progressStart(final long a_length)
        {
            RenderingThreadRunner l_runner = new RenderingThreadRunner();
            l_runner.run(new Runnable() {
                @Override
                public void run() {
                    AndroidNetworkApiProtocol.DownloadProgressListener_progressStart(
                        AndroidNetworkApiProtocol.NativeDownloadProgressListener.getPointer(AndroidNetworkApiProtocol.NativeDownloadProgressListener.this),
                        AndroidNetworkApiProtocol.NativeDownloadProgressListener.getCtxPointer(AndroidNetworkApiProtocol.NativeDownloadProgressListener.this),
                        a_length);
                }
            });
        }

        @Override
        public void progressUpdate(final byte[] a_progress)
        {
            // The progress array is neither encoded nor copied here; the Runnable captures the
            // same reference this method was given.
            RenderingThreadRunner l_runner = new RenderingThreadRunner();
            l_runner.run(new Runnable() {
                @Override
                public void run() {
                    AndroidNetworkApiProtocol.DownloadProgressListener_progressUpdate(
                        AndroidNetworkApiProtocol.NativeDownloadProgressListener.getPointer(AndroidNetworkApiProtocol.NativeDownloadProgressListener.this),
                        AndroidNetworkApiProtocol.NativeDownloadProgressListener.getCtxPointer(AndroidNetworkApiProtocol.NativeDownloadProgressListener.this),
                        a_progress);
                }
            });
        }

        /**
         * Static accessors used from the anonymous Runnables, which reach the enclosing wrapper
         * through the qualified this.
         */
        public static long getCtxPointer(AndroidNetworkApiProtocol.NativeDownloadProgressListener a_owner)
        {
            return a_owner.ctxPointer;
        }

        public static long getPointer(AndroidNetworkApiProtocol.NativeDownloadProgressListener a_owner)
        {
            return a_owner.pointer;
        }

        /**
         * Two wrappers are equal when both pointer and context pointer match, which lets a freshly
         * built wrapper in a remove method match the one added earlier.
         */
        @Override
        public boolean equals(Object a_other)
        {
            if (a_other instanceof AndroidNetworkApiProtocol.NativeDownloadProgressListener)
            {
                AndroidNetworkApiProtocol.NativeDownloadProgressListener l_other = (AndroidNetworkApiProtocol.NativeDownloadProgressListener)a_other;
                if ((pointer != l_other.pointer) || (ctxPointer != l_other.ctxPointer))
                {
                    return false;
                }
                return true;
            }
            return false;
        }

        /**
         * Example: pointer 5 and context 3 give 5 XOR 3 = 6. Equal pairs always hash alike, as
         * equals requires; the swapped pair (3, 5) also hashes to 6, but equals still tells them
         * apart.
         */
        @Override
        public int hashCode()
        {
            int l_hashCode = Long.hashCode(pointer);
            return l_hashCode ^ Long.hashCode(ctxPointer);
        }
    }

    /**
     * Same adapter scheme for downloads to a file; progress here is reported as long byte counts
     * rather than byte arrays.
     */
    public static class NativeDownloadToFileListener implements DownloadToFileListener
    {
        private final long ctxPointer;
        private final long pointer;

        public NativeDownloadToFileListener(long a_pointer, long a_ctxPointer)
        {
            pointer = a_pointer;
            ctxPointer = a_ctxPointer;
        }

        @Override
        public void progressError(DownloadError a_error)
        {
            // Encoded with the same helper as the progress listener, so both native error
            // callbacks receive one layout.
            final byte[] l_error = AndroidNetworkApiProtocol.downloadErrorToBytes(a_error);
            RenderingThreadRunner l_runner = new RenderingThreadRunner();
            l_runner.run(new Runnable() {
                @Override
                public void run() {
                    AndroidNetworkApiProtocol.DownloadToFileListener_progressError(
                        AndroidNetworkApiProtocol.NativeDownloadToFileListener.getPointer(AndroidNetworkApiProtocol.NativeDownloadToFileListener.this),
                        AndroidNetworkApiProtocol.NativeDownloadToFileListener.getCtxPointer(AndroidNetworkApiProtocol.NativeDownloadToFileListener.this),
                        l_error);
                }
            });
        }

        @Override
        public void progressFinish()
        {
            RenderingThreadRunner l_runner = new RenderingThreadRunner();
            l_runner.run(new Runnable() {
                @Override
                public void run() {
                    AndroidNetworkApiProtocol.DownloadToFileListener_progressFinish(
                        AndroidNetworkApiProtocol.NativeDownloadToFileListener.getPointer(AndroidNetworkApiProtocol.NativeDownloadToFileListener.this),
                        AndroidNetworkApiProtocol.NativeDownloadToFileListener.getCtxPointer(AndroidNetworkApiProtocol.NativeDownloadToFileListener.this));
                }
            });
        }

        @Override
        public void progressStart(final long a_contentLengthBytes)
        {
            RenderingThreadRunner l_runner = new RenderingThreadRunner();
            l_runner.run(new Runnable() {
                @Override
                public void run() {
                    AndroidNetworkApiProtocol.DownloadToFileListener_progressStart(
                        AndroidNetworkApiProtocol.NativeDownloadToFileListener.getPointer(AndroidNetworkApiProtocol.NativeDownloadToFileListener.this),
                        AndroidNetworkApiProtocol.NativeDownloadToFileListener.getCtxPointer(AndroidNetworkApiProtocol.NativeDownloadToFileListener.this),
                        a_contentLengthBytes);
                }
            });
        }

        /**
         * The count is final so the anonymous Runnable can capture it by value.
         */
        @Override
        public void progressUpdate(final long a_bytesDownloaded)
        {
            RenderingThreadRunner l_runner = new RenderingThreadRunner();
            l_runner.run(new Runnable() {
                @Override
                public void run() {
                    AndroidNetworkApiProtocol.DownloadToFileListener_progressUpdate(
                        AndroidNetworkApiProtocol.NativeDownloadToFileListener.getPointer(AndroidNetworkApiProtocol.NativeDownloadToFileListener.this),
                        AndroidNetworkApiProtocol.NativeDownloadToFileListener.getCtxPointer(AndroidNetworkApiProtocol.NativeDownloadToFileListener.this),
                        a_bytesDownloaded);
                }
            });
        }

        public static long getCtxPointer(AndroidNetworkApiProtocol.NativeDownloadToFileListener a_owner)
        {
            return a_owner.ctxPointer;
        }

        public static long getPointer(AndroidNetworkApiProtocol.NativeDownloadToFileListener a_owner)
        {
            return a_owner.pointer;
        }

        /**
         * Equality on both pointers, as in the progress listener, so removeDownloadToFileListener
         * can match by value.
         */
        @Override
        public boolean equals(Object a_other)
        {
            if (a_other instanceof AndroidNetworkApiProtocol.NativeDownloadToFileListener)
            {
                AndroidNetworkApiProtocol.NativeDownloadToFileListener l_other = (AndroidNetworkApiProtocol.NativeDownloadToFileListener)a_other;
                if ((pointer != l_other.pointer) || (ctxPointer != l_other.ctxPointer))
                {
                    return false;
                }
                return true;
            }
            return false;
        }

        @Override
        public int hashCode()
        {
            int l_hashCode = Long.hashCode(pointer);
            return l_hashCode ^ Long.hashCode(ctxPointer);
        }
    }

    /**
     * Adapter for DNS lookups; both outcomes carry only a String, so nothing is encoded before the
     * callback.
     */
    public static class NativeHostDNSResolverListener implements HostDNSResolverListener
    {
        private final long ctxPointer;
        private final long pointer;

        public NativeHostDNSResolverListener(long a_pointer, long a_ctxPointer)
        {
            pointer = a_pointer;
            ctxPointer = a_ctxPointer;
        }

        @Override
        public void onFailed(final String a_message)
        {
            RenderingThreadRunner l_runner = new RenderingThreadRunner();
            l_runner.run(new Runnable() {
                @Override
                public void run() {
                    AndroidNetworkApiProtocol.HostDNSResolverListener_onFailed(
                        AndroidNetworkApiProtocol.NativeHostDNSResolverListener.getPointer(AndroidNetworkApiProtocol.NativeHostDNSResolverListener.this),
                        AndroidNetworkApiProtocol.NativeHostDNSResolverListener.getCtxPointer(AndroidNetworkApiProtocol.NativeHostDNSResolverListener.this),
                        a_message);
                }
            });
        }

        /**
         * a_ips is forwarded as one string, in whatever form the implementation produced.
         */
        @Override
        public void onResolved(final String a_ips)
        {
            RenderingThreadRunner l_runner = new RenderingThreadRunner();
            l_runner.run(new Runnable() {
                @Override
                public void run() {
                    AndroidNetworkApiProtocol.HostDNSResolverListener_onResolved(
                        AndroidNetworkApiProtocol.NativeHostDNSResolverListener.getPointer(AndroidNetworkApiProtocol.NativeHostDNSResolverListener.this),
                        AndroidNetworkApiProtocol.NativeHostDNSResolverListener.getCtxPointer(AndroidNetworkApiProtocol.NativeHostDNSResolverListener.this),
                        a_ips);
                }
            });
        }

        public static long getCtxPointer(AndroidNetworkApiProtocol.NativeHostDNSResolverListener a_owner)
        {
            return a_owner.ctxPointer;
        }

        public static long getPointer(AndroidNetworkApiProtocol.NativeHostDNSResolverListener a_owner)
        {
            return a_owner.pointer;
        }

        /**
         * Same pointer-pair equality as the other wrappers, used by any lookup that matches
         * listeners by value.
         */
        @Override
        public boolean equals(Object a_other)
        {
            if (a_other instanceof AndroidNetworkApiProtocol.NativeHostDNSResolverListener)
            {
                AndroidNetworkApiProtocol.NativeHostDNSResolverListener l_other = (AndroidNetworkApiProtocol.NativeHostDNSResolverListener)a_other;
                if ((pointer != l_other.pointer) || (ctxPointer != l_other.ctxPointer))
                {
                    return false;
                }
                return true;
            }
            return false;
        }

        @Override
        public int hashCode()
        {
            int l_hashCode = Long.hashCode(pointer);
            return l_hashCode ^ Long.hashCode(ctxPointer);
        }
    }

    /**
     * Adapter for HTTP results: a response goes to HttpResponseHandler_handle and a failure to
     * HttpResponseHandler_onFailed, each as encoded bytes.
     */
    public static class NativeHttpResponseHandler implements HttpResponseHandler
    {
        private final long ctxPointer;
        private final long pointer;

        public NativeHttpResponseHandler(long a_pointer, long a_ctxPointer)
        {
            pointer = a_pointer;
            ctxPointer = a_ctxPointer;
        }

        @Override
        public void handle(HttpResponse a_httpResponse)
        {
            // Encoded before the hand-off with layout status code, result, content type, status
            // message; a null response becomes a single true flag.
            final byte[] l_httpResponse = AndroidNetworkApiProtocol.httpResponseToBytes(a_httpResponse);
            RenderingThreadRunner l_runner = new RenderingThreadRunner();
            l_runner.run(new Runnable() {
                @Override
                public void run() {
                    AndroidNetworkApiProtocol.HttpResponseHandler_handle(
                        AndroidNetworkApiProtocol.NativeHttpResponseHandler.getPointer(AndroidNetworkApiProtocol.NativeHttpResponseHandler.this),
                        AndroidNetworkApiProtocol.NativeHttpResponseHandler.getCtxPointer(AndroidNetworkApiProtocol.NativeHttpResponseHandler.this),
                        l_httpResponse);
                }
            });
        }

        @Override
        public void onFailed(NetworkError a_error)
        {
            // Failures are encoded by writeNetworkError, so the native side receives type,
            // description and error code, in that order.
            final byte[] l_error = AndroidNetworkApiProtocol.networkErrorToBytes(a_error);
            RenderingThreadRunner l_runner = new RenderingThreadRunner();
            l_runner.run(new Runnable() {
                @Override
                public void run() {
                    AndroidNetworkApiProtocol.HttpResponseHandler_onFailed(
                        AndroidNetworkApiProtocol.NativeHttpResponseHandler.getPointer(AndroidNetworkApiProtocol.NativeHttpResponseHandler.this),
                        AndroidNetworkApiProtocol.NativeHttpResponseHandler.getCtxPointer(AndroidNetworkApiProtocol.NativeHttpResponseHandler.this),
                        l_error);
                }
            });
        }

        public static long getCtxPointer(AndroidNetworkApiProtocol.NativeHttpResponseHandler a_owner)
        {
            return a_owner.ctxPointer;
        }

        public static long getPointer(AndroidNetworkApiProtocol.NativeHttpResponseHandler a_owner)
        {
            return a_owner.pointer;
        }

        /**
         * Equality on both pointers; a handler wrapper is equal only to another wrapper of this
         * same class with the same pair.
         */
        @Override
        public boolean equals(Object a_other)
        {
            if (a_other instanceof AndroidNetworkApiProtocol.NativeHttpResponseHandler)
            {
                AndroidNetworkApiProtocol.NativeHttpResponseHandler l_other = (AndroidNetworkApiProtocol.NativeHttpResponseHandler)a_other;
                if ((pointer != l_other.pointer) || (ctxPointer != l_other.ctxPointer))
                {
                    return false;
                }
                return true;
            }
            return false;
        }

        @Override
        public int hashCode()
        {
            int l_hashCode = Long.hashCode(pointer);
            return l_hashCode ^ Long.hashCode(ctxPointer);
        }
    }

    /**
     * Adapter for connectivity changes; the only payload is the boolean, passed straight through
     * without encoding.
     */
    public static class NativeNetworkStateListener implements NetworkStateListener
    {
        private final long ctxPointer;
        private final long pointer;

        public NativeNetworkStateListener(long a_pointer, long a_ctxPointer)
        {
            pointer = a_pointer;
            ctxPointer = a_ctxPointer;
        }

        @Override
        public void onConnectivityStatusChanged(final boolean a_isInternetConnectionAvailable)
        {
            // As in the other wrappers, the native call is made from the Runnable handed to a new
            // RenderingThreadRunner.
            RenderingThreadRunner l_runner = new RenderingThreadRunner();
            l_runner.run(new Runnable() {
                @Override
                public void run() {
                    AndroidNetworkApiProtocol.NetworkStateListener_onConnectivityStatusChanged(
                        AndroidNetworkApiProtocol.NativeNetworkStateListener.getPointer(AndroidNetworkApiProtocol.NativeNetworkStateListener.this),
                        AndroidNetworkApiProtocol.NativeNetworkStateListener.getCtxPointer(AndroidNetworkApiProtocol.NativeNetworkStateListener.this),
                        a_isInternetConnectionAvailable);
                }
            });
        }

        public static long getCtxPointer(AndroidNetworkApiProtocol.NativeNetworkStateListener a_owner)
        {
            return a_owner.ctxPointer;
        }

        public static long getPointer(AndroidNetworkApiProtocol.NativeNetworkStateListener a_owner)
        {
            return a_owner.pointer;
        }

        /**
         * Pointer-pair equality lets removeNetworkStateListener match the wrapper that
         * addNetworkStateListener registered.
         */
        @Override
        public boolean equals(Object a_other)
        {
            if (a_other instanceof AndroidNetworkApiProtocol.NativeNetworkStateListener)
            {
                AndroidNetworkApiProtocol.NativeNetworkStateListener l_other = (AndroidNetworkApiProtocol.NativeNetworkStateListener)a_other;
                if ((pointer != l_other.pointer) || (ctxPointer != l_other.ctxPointer))
                {
                    return false;
                }
                return true;
            }
            return false;
        }

        /**
         * Both pointers are mixed by XOR, so a wrapper whose pointer equals its context pointer
         * hashes to 0.
         */
        @Override
        public int hashCode()
        {
            int l_hashCode = Long.hashCode(pointer);
            return l_hashCode ^ Long.hashCode(ctxPointer);
        }
    }
}
