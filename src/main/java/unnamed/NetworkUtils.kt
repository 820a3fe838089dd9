/*
 * A collection of helpers that share one class: binder lookup, small factories, tab indicator
 * placement, text normalization, a blocking HTTPS request, stream reading, locale parsing and
 * creating a model directory. performRequest sends the request, writes a body only for method
 * codes 1 and 3, and reads the success stream or the error stream through readStream into a
 * Response. It turns network exceptions into ErrorFactory errors and closes every resource in
 * finally. updateIndicator takes the rectangles of both tabs from getTabRect and interpolates
 * between them. The CrashShield-guarded methods return null when their key is in crashingObjects,
 * and they also return null after reporting a caught throwable.
 */
package unnamed

import android.graphics.RectF
import android.graphics.drawable.Drawable
import android.os.IBinder
import android.text.TextUtils
import android.view.View
import com.google.android.material.tabs.TabLayout
import java.io.BufferedInputStream
import java.io.BufferedReader
import java.io.BufferedWriter
import java.io.File
import java.io.IOException
import java.io.InputStream
import java.io.InputStreamReader
import java.io.OutputStream
import java.io.OutputStreamWriter
import java.net.HttpURLConnection
import java.net.SocketException
import java.net.URL
import java.net.UnknownHostException
import java.nio.charset.Charset
import java.util.Locale
import java.util.TreeMap
import java.util.concurrent.Executor
import java.util.zip.GZIPInputStream
import javax.net.ssl.HttpsURLConnection
import javax.net.ssl.SSLHandshakeException
import javax.net.ssl.SSLPeerUnverifiedException
import kotlin.text.Regex

/**
 * NetworkUtils does not override equals, so the CrashShield checks on this match one instance
 * only: a crash recorded for primary does not disable secondary or tertiary.
 */
class NetworkUtils(seed: Int) : Service, Provider, Request, Factory, Binder {

    /**
     * The identity mapping returns its argument unchanged.
     */
    override fun identity(l: Long): Long {
        return l
    }

    /**
     * A null binder gives null. When queryLocalInterface yields an HpoaService, that object is
     * returned directly with no IPC; otherwise the binder is wrapped in an HpoaProxy under the
     * same descriptor string.
     */
    override fun asInterface(binder: IBinder?): Any? {
        val constant = HpoaConstants.CODE
        if (binder == null) {
            return null
        }
        val iface = binder.queryLocalInterface("com.google.android.play.core.hsdp.protocol.IHpoaService")
        if (iface is HpoaService) {
            return iface
        }
        return HpoaProxy(binder, "com.google.android.play.core.hsdp.protocol.IHpoaService")
    }

    /**
     * Each call returns a new DataSourceFactory built with the flag false.
     */
    override fun createDataSource(): UpstreamDataSource {
        return DataSourceFactory(false)
    }

    /**
     * Resolves the Executor bound under ExecutorQualifier; the cast fails if the container yields
     * null or a non-Executor.
     */
    override fun getExecutor(container: Container): Any? {
        val found = container.resolve(QualifiedKey(ExecutorQualifier::class.java, Executor::class.java))
        return ExecutorWrappers.fromExecutor(found as Executor)
    }

    /**
     * A TreeMap orders its keys naturally, so the keys must be mutually Comparable, and a null key
     * throws on insertion.
     */
    override fun createMap(): MutableMap<Any?, Any?> {
        return TreeMap<Any?, Any?>()
    }

    /**
     * The no-argument constructor delegates to the primary constructor with 0.
     */
    constructor(): this (0) {
        val theme: Theme = AdListUtils.DEFAULT_THEME
        val adList: AdList = AdList.DEFAULT
    }

    /**
     * Only the horizontal edges move: left and right are each interpolated by startFraction
     * between the two tab rectangles, while top and bottom keep the drawable's current bounds. A
     * null tab view gives an empty rectangle, which pulls the edges toward 0.
     */
    fun updateIndicator(
        tabLayout: TabLayout,
        startTitle: View?,
        endTitle: View?,
        startFraction: Float,
        tabIndicator: Drawable
    ) {
        var leftStartTabTitle = getTabRect(tabLayout, startTitle)
        var leftEndTabTitle: RectF = getTabRect(tabLayout, endTitle)
        tabIndicator.setBounds(
            Interpolation.lerp(
                startFraction,
                leftStartTabTitle.left.toInt(),
                leftEndTabTitle.left.toInt()
            ),
            tabIndicator.bounds.top,
            Interpolation.lerp(startFraction, leftStartTabTitle.right.toInt(), leftEndTabTitle.right.toInt()),
            tabIndicator.bounds.bottom
        )
    }

    /**
     * Trims the leading and trailing characters that are at most ' ', then joins the remaining
     * whitespace-separated pieces with single spaces. For example, "  a \t b\n" is trimmed to "a
     * \t b", splits into ["a","b"] and returns "a b".
     */
    fun normalizeWhitespace(paramString: String): String? {
        if (CrashShield.crashingObjects.contains(this)) {
            return null
        }
        try {
            var ch: Char
            var end: Int = paramString.length - 1
            var start: Int
            var startSet = false

            start = 0
            // The loop first walks start forward to the first non-blank character, then walks end
            // backward. On all-blank input start passes end, so the slice and the result are "".
            // On empty input end is -1, the loop never runs, and the result is also "".
            while (start <= end) {
                ch = if (!startSet) paramString.get(start) else paramString.get(end)
                val isEmptyChar: Boolean = ch <= ' '

                if (!startSet) {
                    if (!isEmptyChar) {
                        startSet = true
                    } else {
                        start++
                    }
                } else {
                    if (!isEmptyChar) {
                        break
                    }
                    end--
                }
            }
            // Every \s character is at most ' ', so trimming has already removed the whitespace at
            // both edges. The split therefore yields no empty leading or trailing pieces.
            return TextUtils.join(" ", Regex("\\s+").split(
                paramString.subSequence(
                    start,
                    end + 1
                ).toString()).toTypedArray())
        } catch (th: Throwable) {
            CrashShield.handleThrowable(this, th)
        }
        return null
    }

    /**
     * Produces exactly 128 unsigned values from the UTF-8 bytes of the normalized string,
     * zero-padding short input and dropping bytes past index 127. For example, "A é" gives 65, 32,
     * 195, 169 followed by 124 zeros.
     */
    fun toByteValues(paramString: String): IntArray? {
        if (CrashShield.crashingObjects.contains(this)) {
            return null
        }
        try {
            val arrayOfInt = IntArray(128)
            val byteString: String? = normalizeWhitespace(paramString)
            val str = "UTF-8"
            val charset = Charset.forName(str)
            // If normalizeWhitespace returned null, bytes!! throws on the first pass of the loop;
            // the catch reports it and the method returns null.
            val bytes = byteString?.toByteArray(charset)

            var i = 0
            while (i < 128) {
                if (i < bytes!!.size) {
                    // Masking with 0xff turns a signed byte such as -61 into 195.
                    arrayOfInt[i] = (0xff and bytes[i].toInt())
                } else {
                    arrayOfInt[i] = 0
                }
                i++
            }
            return arrayOfInt
        } catch (th: Throwable) {
            CrashShield.handleThrowable(this, th)
        }
        return null
    }

    companion object {

        @JvmField
        val primary = NetworkUtils(0)

        @JvmField
        val secondary = NetworkUtils(0)

        @JvmField
        val tertiary = NetworkUtils(0)

        /**
         * Blocks until the whole response has been read, so it must run off the main thread. The
         * connection is cast to HttpsURLConnection, so the URL must be https, and the headers must
         * be a HashMap at run time. The connect timeout is 5000 ms.
         */
        @JvmStatic
        public fun performRequest(bg: RequestSpec): Response {
            var generic: Response
            var connection: HttpURLConnection? = null
            var inputStream: InputStream? = null
            var errorStream: InputStream? = null
            var outputStream: OutputStream? = null
            try {
                val method = bg.method
                val urlString = bg.url as String
                val url = URL(urlString)
                val connection1 = url.openConnection() as HttpsURLConnection
                connection = connection1
                connection1.requestMethod = RequestMethods.getMethodName(method)
                connection1.connectTimeout = 5000
                var map = bg.headers as Map<String, String?>
                var hashMap = map as HashMap<String, String?>
                var entrySet = hashMap.entries

                for (entry in entrySet) {
                    connection1.setRequestProperty(entry.key, entry.value)
                }

                // Only POST and PUT send a body
                if (method == 1 || method == 3) {
                    // doOutput has to be set before outputStream is requested, because
                    // HttpURLConnection rejects output on a connection that is not enabled for it.
                    connection1.doOutput = true
                    val outputStream1 = connection1.outputStream
                    outputStream = outputStream1
                    val writer = OutputStreamWriter(outputStream1, "UTF-8")
                    val bufferedWriter = BufferedWriter(writer)
                    val body = bg.body as String?
                    bufferedWriter.write(body)

                    bufferedWriter.flush()
                    // Closing the BufferedWriter also closes the stream under it.
                    bufferedWriter.close()
                    outputStream1.flush()
                }
                // Reading responseCode sends the request, if that has not already happened, and
                // reads the status line.
                val responseCode = connection1.responseCode
                val headerFields = connection1.headerFields
                val contentEncoding = connection1.contentEncoding
                if (responseCode in 200..299) {
                    inputStream = connection1.inputStream
                    // The body is gunzipped only when Content-Encoding is gzip, compared without
                    // regard to case; in every case it is buffered before being read.
                    val equals = "gzip".equals(contentEncoding, ignoreCase = true)
                    if (equals) {
                        inputStream = GZIPInputStream(inputStream)
                    }
                    inputStream = BufferedInputStream(inputStream)
                    val response = readStream(inputStream)
                    val builder = StringBuilder()
                    builder.append("Response Success for network request - Url:")
                    builder.append(urlString)
                    builder.append(" \n method:")
                    builder.append(RequestMethods.getMethodLabel(method))
                    builder.append(" status:")
                    builder.append(responseCode)
                    builder.append(" encoding:")
                    builder.append(contentEncoding)
                    var logMessage = builder.toString()
                    FontProviderLookup.logInfo("HttpTransprt", logMessage, null as Throwable?)
                    generic = Response(responseCode, response, 3)
                } else {
                    val builder = StringBuilder()
                    builder.append("Response Error for network request - Url:")
                    builder.append(urlString)
                    builder.append(" \n method:")
                    builder.append(RequestMethods.getMethodLabel(method))
                    builder.append(" status:")
                    builder.append(responseCode)
                    builder.append(" encoding:")
                    builder.append(contentEncoding)
                    FontProviderLookup.logError(builder.toString())
                    // errorStream can be null. readStream then returns null, and the Response
                    // carries a null body.
                    val stream = connection1.errorStream
                    errorStream = stream
                    val errorMessage = readStream(errorStream)
                    val logMessage = "Error response: " + errorMessage

                    FontProviderLookup.logInfo("HttpTransprt", logMessage, null as Throwable?)
                    generic = Response(responseCode, errorMessage, 3)
                }
            } catch (exception: UnknownHostException) {
                // Catch order matters: UnknownHostException, SocketException and both SSL
                // exceptions are all IOExceptions, so the final IOException catch acts as the
                // fallback for the rest. SecurityException is unchecked and separate.
                throw ErrorFactory.create(exception, ErrorCode.UNKNOWN_HOST, "Network error: " + exception.message)
            } catch (exception: SocketException) {
                throw ErrorFactory.create(
                    exception,
                    ErrorCode.NO_CONNECTION,
                    "Network error: " + exception.message
                )
            } catch (exception: SecurityException) {
                throw ErrorFactory.create(
                    exception,
                    ErrorCode.NO_CONNECTION,
                    "Network error: " + exception.message
                )
            } catch (exception: SSLPeerUnverifiedException) {
                throw ErrorFactory.create(
                    exception,
                    ErrorCode.SSL_PEER_UNVERIFIED,
                    "Network error: " + exception.message
                )
            } catch (exception: SSLHandshakeException) {
                throw ErrorFactory.create(exception, ErrorCode.SSL_HANDSHAKE, "Network error: " + exception.message)
            } catch (exception: IOException) {
                throw ErrorFactory.create(exception, ErrorCode.GENERIC, "Network error : " + exception.message)
            } finally {
                // These steps run on success and on every rethrow, releasing all three streams. An
                // exception from disconnect is only logged, so it cannot replace the result or the
                // mapped error.
                IoUtils.closeQuietly(inputStream)
                IoUtils.closeQuietly(errorStream)
                IoUtils.closeQuietly(outputStream)
                if (connection != null) {
                    try {
                        connection.disconnect()
                    } catch (e: Exception) {
                        FontProviderLookup.logException("Network", "Error in finally closing resources", e)
                    }
                }
            }
            // Every catch rethrows, so generic is always assigned when this line is reached.
            return generic
        }

        // Function to read the input stream
        @JvmStatic
        @Throws(IOException::class)
        fun readStream(stream: InputStream?): String? {
            // A null stream gives null rather than an empty string.
            stream ?: return null
            val responseBuilder = StringBuilder()
            var bufferedReader: BufferedReader? = null
            var streamReader: InputStreamReader? = null
            try {
                // With no charset given, InputStreamReader decodes with the platform default.
                streamReader = InputStreamReader(stream)
                bufferedReader = BufferedReader(streamReader)
                var line: String?
                while (bufferedReader.readLine().also { line = it } != null) {
                    // readLine strips line terminators and nothing puts them back, so "a\nb" is
                    // read as "ab".
                    responseBuilder.append(line)
                }
            } finally {
                IoUtils.closeQuietly(bufferedReader)
                IoUtils.closeQuietly(streamReader)
            }
            return responseBuilder.toString()
        }

        @JvmStatic
        fun getTabRect(tabLayout: TabLayout, tabView: View?): RectF {
            // A missing view gives an empty rectangle at the origin.
            if (tabView == null) {
                return RectF()
            }
            if (!tabLayout.E && tabView is TabItemView) {
                // For a TabItemView when tabLayout.E is false, the rectangle is centred on the
                // view. Its height is the content height and its width is the content width raised
                // to at least 24 dp. For example, with left 100 and right 300 the centre is 200;
                // at density 2 the minimum is 48 px, so content width 40 becomes 48, giving left
                // 176 and right 224. Integer division truncates odd sizes.
                val tabViewContentWidth = tabView.getContentWidth()
                val tabViewContentHeight = tabView.getContentHeight()
                val minIndicatorWidth: Int = FontProviderLookup.dpToPx(24, tabView.getContext()).toInt()
                val tabViewWidth =
                    if (tabViewContentWidth < minIndicatorWidth) minIndicatorWidth else tabViewContentWidth
                val tabViewLeft = tabView.getLeft()
                val tabViewRight = tabView.getRight()
                val tabViewCenterX = (tabViewLeft + tabViewRight) / 2
                val tabViewTop = tabView.getTop()
                val tabViewBottom = tabView.getBottom()
                val tabViewCenterY = (tabViewTop + tabViewBottom) / 2
                val left = tabViewCenterX - tabViewWidth / 2
                val top = tabViewCenterY - tabViewContentHeight / 2
                val right = tabViewCenterX + tabViewWidth / 2
                val bottom = tabViewCenterY + tabViewContentHeight / 2
                return RectF(left.toFloat(), top.toFloat(), right.toFloat(), bottom.toFloat())
            }
            // Otherwise the rectangle is simply the view's own layout bounds.
            return RectF(
                tabView.left.toFloat(),
                tabView.top.toFloat(),
                tabView.right.toFloat(),
                tabView.bottom.toFloat()
            )
        }

        @JvmStatic
        public fun parseLocale(sampleId: String): Locale
        {
            // The first piece becomes the language and the second the region; a missing piece
            // becomes "", and any further pieces are ignored.
            val extendLocale = LocaleFormat.SEPARATOR.split(sampleId)

            val language = extendLocale.getOrNull(0) as String? ?: ""
            val region = extendLocale.getOrNull(1) as String? ?: ""

            val locale = Locale(language, region)

            return locale
        }

        @JvmStatic
        fun getModelDirectory(): File? {
            // The class object is the CrashShield key here, because this function has no instance.
            if (CrashShield.crashingObjects.contains(NetworkUtils::class.java)) {
                return null
            }
            try {
                val documentDirectory = File(com.facebook.s.b().filesDir, "facebook_ml/")
                // exists() is checked first because mkdirs() returns false for a directory that
                // already exists, which would otherwise produce null. The result is null only when
                // the directory is absent and cannot be created.
                return if (documentDirectory.exists() || documentDirectory.mkdirs()) {
                    documentDirectory
                } else {
                    null
                }
            } catch (th: Throwable) {
                CrashShield.handleThrowable(NetworkUtils::class.java, th)
            }
            return null
        }
    }

}
