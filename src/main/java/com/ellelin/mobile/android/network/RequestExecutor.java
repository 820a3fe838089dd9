package com.ellelin.mobile.android.network;

import com.ellelin.mobile.network.Configuration;
import com.ellelin.mobile.network.HttpRequest;
import com.ellelin.mobile.network.HttpResponse;
import com.ellelin.mobile.network.HttpResponseHandler;
import com.ellelin.mobile.utils.RenderingThreadRunner;
import com.ellelin.mobile.utils.StreamUtils;
import com.ellelin.mobile.utils.async.AsyncExecutor;
import com.ellelin.mobile.utils.async.AsyncTask;

import java.io.IOException;
import java.net.SocketTimeoutException;
import java.nio.charset.StandardCharsets;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.ConnectionPool;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * Runs each request on a background executor and hands every response or failure to the handler
 * through the rendering-thread runner, so handlers never run on the network thread. The execute
 * for api.network requests (the engine's path) calls its handler on OkHttp's thread instead: the
 * engine's handlers hop to the rendering thread themselves.
 */
public final class RequestExecutor {
    private final Configuration configuration;
    private final OkHttpClient client;
    private final AsyncExecutor asyncExecutor;
    private final RenderingThreadRunner renderingThreadRunner;
    private com.ellelin.mobile.api.network.Configuration apiConfiguration;

    public RequestExecutor() {
        this(new Configuration.Builder().build());
    }

    public RequestExecutor(Configuration configuration) {
        this.configuration = configuration;
        this.client = new OkHttpClient()
                .newBuilder()
                .retryOnConnectionFailure(configuration.retryOnConnectionFailure)
                .connectTimeout(configuration.connectionTimeOut, TimeUnit.MILLISECONDS)
                .readTimeout(configuration.readTimeOut, TimeUnit.MILLISECONDS)
                .build();
        asyncExecutor = new AsyncExecutor();
        renderingThreadRunner = new RenderingThreadRunner();
    }

    /**
     * The engine's executor (AndroidModules): api.network requests go out over the given client
     * with this configuration's connection pool, retry rule, default headers and exception
     * categories. The old execute keeps the old configuration's defaults.
     */
    public RequestExecutor(com.ellelin.mobile.api.network.Configuration configuration, OkHttpClient client) {
        this.configuration = new Configuration.Builder().build();
        this.apiConfiguration = configuration;
        this.client = client.newBuilder()
                .retryOnConnectionFailure(configuration.retryOnConnectionFailure)
                .connectionPool(new ConnectionPool(configuration.connectionPoolSize, configuration.connectionPoolTimeOut, TimeUnit.MILLISECONDS))
                .build();
        asyncExecutor = new AsyncExecutor();
        renderingThreadRunner = new RenderingThreadRunner();
    }

    /**
     * The URL is checked and set on the calling thread, so a bad URL throws here before anything
     * is submitted. A null handler still sends the request but reports nothing.
     */
    public void execute(final HttpRequest httpRequest, final HttpResponseHandler httpResponseHandler) {
        final String method = httpRequest.getMethod();
        final Request.Builder builder = new Request.Builder();
        if (method.equalsIgnoreCase("GET")) {
            byte[] content = httpRequest.getContent();
            String contentSuffix;
            if (content == null || content.length <= 0) {
                contentSuffix = "";
            } else {
                // For GET the content bytes become the query string, e.g. "a=1&b=2" gives url +
                // "?a=1&b=2". They are decoded with the platform default charset and not escaped.
                contentSuffix = "?" + new String(content);
            }
            builder.url(fixProtocol(httpRequest.getUrl() + contentSuffix));
        } else builder.url(fixProtocol(httpRequest.getUrl()));
        final boolean isPostMethod = method.equalsIgnoreCase("POST");
        asyncExecutor.submit(new AsyncTask<Void>() {
            @Override
            public Void call() {
                try {
                    byte[] requestContent = httpRequest.getContent();
                    // Only POST with non-null content gets its content as a body. Any other method
                    // is built without it (an empty body where the method demands one), so content
                    // reaches the server only as a GET query or a POST body.
                    if (isPostMethod && requestContent != null) {
                        builder.post(RequestBody.create(MediaType.parse(httpRequest.getType()), requestContent));
                    } else {
                        String upperMethod = method.toUpperCase(Locale.ROOT);
                        boolean needsBody = upperMethod.equals("POST") || upperMethod.equals("PUT") || upperMethod.equals("PATCH");
                        builder.method(upperMethod, needsBody ? RequestBody.create(new byte[0], null) : null);
                    }
                    // The response is read in full into HttpClientResponse on this worker thread,
                    // so the handler never touches the network stream.
                    // A request's own timeout (ms), when given, replaces the configured ones.
                    int timeOut = httpRequest.getTimeOut();
                    OkHttpClient requestClient = timeOut <= 0 ? client : client.newBuilder()
                            .connectTimeout(timeOut, TimeUnit.MILLISECONDS)
                            .readTimeout(timeOut, TimeUnit.MILLISECONDS)
                            .build();
                    Response response = requestClient.newCall(builder.build()).execute();
                    if (httpResponseHandler != null) {
                        final HttpClientResponse clientResponse = new HttpClientResponse(response);
                        renderingThreadRunner.run(new Runnable() {
                            @Override
                            public void run() {
                                httpResponseHandler.handle(clientResponse);
                            }
                        });
                    } else {
                        response.close();
                    }
                } catch (final SocketTimeoutException e) {
                    // Timeouts are reported as -2. This catch must stay ahead of the one for
                    // Exception, which would otherwise take them.
                    if (httpResponseHandler != null) {
                        renderingThreadRunner.run(new Runnable() {
                            @Override
                            public void run() {
                                httpResponseHandler.onFailed(-2);
                            }
                        });
                    }
                } catch (final Exception e) {
                    if (httpResponseHandler != null) {
                        renderingThreadRunner.run(new Runnable() {
                            @Override
                            public void run() {
                                // Lookup is by exact class, so a subclass of a mapped exception
                                // falls back to -1. A mapped one is reported as its category's
                                // ordinal.
                                if (configuration.supportedExceptions.containsKey(e.getClass())) {
                                    httpResponseHandler.onFailed(configuration.supportedExceptions.get(e.getClass()).ordinal());
                                } else {
                                    httpResponseHandler.onFailed(-1);
                                }
                            }
                        });
                    }
                }
                return null;
            }
        });
    }

    /**
     * Sends an api.network request (an executor made with an api.network configuration only,
     * as AndroidModules makes it). Every response, whatever its status, goes to handle(); a
     * request that gets no response goes to onFailed() with the category the configuration gives
     * its exception (UNSPECIFIED_ERROR when none) and code 0. The handler is called on OkHttp's
     * thread: the engine's handlers hop to the rendering thread themselves. The method defaults to
     * GET; as in the old execute, GET or HEAD content becomes the query string. retryPolicyTimeout
     * bounds connecting and each read or write, callTimeoutMs the whole call.
     */
    public void execute(final com.ellelin.mobile.api.network.HttpRequest request,
                        final com.ellelin.mobile.api.network.HttpResponseHandler handler) {
        final com.ellelin.mobile.api.network.Configuration config = apiConfiguration;
        if (request == null) {
            handler.onFailed(new com.ellelin.mobile.api.network.errors.NetworkError(
                    com.ellelin.mobile.api.network.errors.NetworkErrorType.UNSPECIFIED_ERROR, "No request", 0));
            return;
        }
        final Request okRequest;
        try {
            okRequest = buildRequest(request, config);
        } catch (RuntimeException e) {
            // A null or malformed URL, or a header OkHttp refuses.
            handler.onFailed(new com.ellelin.mobile.api.network.errors.NetworkError(
                    com.ellelin.mobile.api.network.errors.NetworkErrorType.UNSPECIFIED_ERROR, e.getMessage(), 0));
            return;
        }
        OkHttpClient.Builder builder = client.newBuilder();
        if (request.getRetryPolicyTimeout() > 0) {
            builder.connectTimeout(request.getRetryPolicyTimeout(), TimeUnit.MILLISECONDS)
                    .readTimeout(request.getRetryPolicyTimeout(), TimeUnit.MILLISECONDS)
                    .writeTimeout(request.getRetryPolicyTimeout(), TimeUnit.MILLISECONDS);
        }
        if (request.getCallTimeoutMs() > 0) {
            builder.callTimeout(request.getCallTimeoutMs(), TimeUnit.MILLISECONDS);
        }
        builder.build().newCall(okRequest).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                handler.onFailed(toNetworkError(e, config));
            }

            @Override
            public void onResponse(Call call, Response response) {
                com.ellelin.mobile.api.network.HttpResponse result;
                try (ResponseBody body = response.body()) {
                    MediaType type = body.contentType();
                    result = new com.ellelin.mobile.api.network.HttpResponse(response.code(), body.bytes(),
                            type != null ? type.toString() : null, response.message());
                } catch (IOException e) {
                    handler.onFailed(toNetworkError(e, config));
                    return;
                }
                handler.handle(result);
            }
        });
    }

    private static Request buildRequest(com.ellelin.mobile.api.network.HttpRequest request,
                                        com.ellelin.mobile.api.network.Configuration config) {
        com.ellelin.mobile.api.network.HttpMethodType methodType = request.getHttpMethodType() == null
                ? com.ellelin.mobile.api.network.HttpMethodType.GET : request.getHttpMethodType();
        byte[] content = request.getContent();
        Request.Builder builder = new Request.Builder();
        boolean noBody = methodType == com.ellelin.mobile.api.network.HttpMethodType.GET
                || methodType == com.ellelin.mobile.api.network.HttpMethodType.HEAD;
        if (noBody && content.length > 0) {
            builder.url(request.getUrl() + "?" + new String(content, StandardCharsets.UTF_8));
        } else {
            builder.url(request.getUrl());
        }
        RequestBody body = null;
        if (!noBody && (content.length > 0 || methodType != com.ellelin.mobile.api.network.HttpMethodType.DELETE)) {
            body = RequestBody.create(content, request.getType() == null ? null : MediaType.parse(request.getType()));
        }
        builder.method(methodType.name(), body);
        if (config.headers != null) {
            for (Map.Entry<String, String> header : config.headers.entrySet()) {
                builder.header(header.getKey(), header.getValue());
            }
        }
        if (request.getHeaders() != null) {
            for (com.ellelin.mobile.api.network.HttpHeader header : request.getHeaders()) {
                if (header != null && header.getHeaderField() != null && header.getValue() != null) {
                    builder.header(header.getHeaderField(), header.getValue());
                }
            }
        }
        return builder.build();
    }

    private static com.ellelin.mobile.api.network.errors.NetworkError toNetworkError(
            IOException e, com.ellelin.mobile.api.network.Configuration config) {
        com.ellelin.mobile.api.network.errors.NetworkErrorType type = config.supportedExceptions.get(e.getClass());
        if (type == null) {
            type = com.ellelin.mobile.api.network.errors.NetworkErrorType.UNSPECIFIED_ERROR;
        }
        return new com.ellelin.mobile.api.network.errors.NetworkError(type, e.getMessage(), 0);
    }

    @Deprecated
    private String fixProtocol(String url) {
        if (url == null || url.isEmpty()) {
            throw new IllegalArgumentException("Can't fix protocol at null or empty URL");
        }
        if (configuration.secure) {
            return url.startsWith("http://") ? "https://" + url.substring(7) : url;
        } else {
            return url.startsWith("https://") ? "http://" + url.substring(8) : url;
        }
    }

    /**
     * Snapshot of a response: the body is read once in the constructor and closed there.
     */
    private static class HttpClientResponse implements HttpResponse {
        private final int statusCode;
        private final String statusMessage;
        private final String contentType;
        private byte[] bytes;
        private String content;

        HttpClientResponse(Response response) {
            ResponseBody body = response.body();
            this.statusCode = response.code();
            this.statusMessage = response.message();
            MediaType type = body.contentType();
            this.contentType = type != null ? type.toString() : null;
            // If reading fails, the result is an empty array and the string holds the exception
            // message, so the status code still reaches the handler. The finally block closes the
            // body either way.
            try {
                this.bytes = body.bytes();
                this.content = new String(bytes);
            } catch (IOException e) {
                this.bytes = StreamUtils.EMPTY_BYTES;
                this.content = e.getMessage();
            } finally {
                body.close();
            }
        }

        @Override
        public int statusCode() {
            return statusCode;
        }

        @Override
        public byte[] getResult() {
            return bytes;
        }

        @Override
        public String contentType() {
            return contentType;
        }

        @Override
        public String statusMessage() {
            return statusMessage;
        }

        @Override
        public String getResultAsString() {
            return content;
        }
    }
}
