/*
 * Holds the network objects as static singletons and builds each one on its first request, under
 * the class lock. init must run before any getter, because each getter builds its object from the
 * values init stored and then keeps it. All three of the downloader, request executor and
 * connectivity provider share one OkHttpClient with a Brotli interceptor, and getNetworkApi builds
 * on all three.
 */
package com.ellelin.mobile.android;

import com.ellelin.mobile.android.network.AndroidNetworkApi;
import com.ellelin.mobile.android.network.Downloader;
import com.ellelin.mobile.android.network.RequestExecutor;
import com.ellelin.mobile.android.network.connectivity.InternetConnectivityProvider;
import com.ellelin.mobile.android.network.connectivity.PingConfiguration;
import com.ellelin.mobile.api.network.Configuration;

import okhttp3.OkHttpClient;
import okhttp3.brotli.BrotliInterceptor;

public final class AndroidModules {

    public static RequestExecutor requestExecutor;
    public static Downloader downloader;
    public static AndroidNetworkApi networkApi;
    public static InternetConnectivityProvider internetConnectivityProvider;

    public static Configuration requestExecutorConfig;
    public static Configuration downloaderConfig;
    public static PingConfiguration pingConfig;

    public static BaseActivity activity;

    public static OkHttpClient okHttpClient;

    /**
     * Only stores values. Calling init again does not rebuild objects that are already cached.
     */
    public static synchronized void init(BaseActivity activity,
                            Configuration downloaderConfig,
                            Configuration requestExecutorConfig,
                            PingConfiguration pingConfig) {
         AndroidModules.activity = activity;
         AndroidModules.downloaderConfig = downloaderConfig;
         AndroidModules.requestExecutorConfig= requestExecutorConfig;
         AndroidModules.pingConfig = pingConfig;
    }

    public static synchronized BaseActivity getContext() {
        return activity;
    }

    /**
     * The host activity for the bridges that reach Android through it.
     */
    public static final class ContextProvider {
        private ContextProvider() {
        }

        public static BaseActivity getContext() {
            return AndroidModules.getContext();
        }
    }

    public static synchronized Downloader getDownloader() {
        if (downloader == null) {
            downloader = new Downloader(getContext(), downloaderConfig, getOkHttpClient());
        }
        return downloader;
    }

    public static synchronized RequestExecutor getRequestExecutor() {
        if (requestExecutor == null) {
            requestExecutor = new RequestExecutor(requestExecutorConfig, getOkHttpClient());
        }
        return requestExecutor;
    }

    public static synchronized OkHttpClient getOkHttpClient() {
        if (okHttpClient == null) {
            // Built once and then shared. BrotliInterceptor lets responses arrive brotli-encoded
            // and be decoded.
            okHttpClient = new OkHttpClient.Builder().addInterceptor(BrotliInterceptor.INSTANCE).build();
        }
        return okHttpClient;
    }

    public static synchronized InternetConnectivityProvider getInternetConnectivityProvider() {
        if (internetConnectivityProvider == null) {
            internetConnectivityProvider = new InternetConnectivityProvider(getContext(), getOkHttpClient(), pingConfig);
        }
        return internetConnectivityProvider;
    }

    /**
     * Calls the other getters while holding the class lock. They are synchronized on the same
     * class, so the nested calls re-enter the lock without blocking.
     */
    public static synchronized AndroidNetworkApi getNetworkApi() {
        if (networkApi == null) {
            networkApi = new AndroidNetworkApi(getContext(),
                    getDownloader(),
                    getRequestExecutor(),
                    getInternetConnectivityProvider());
        }
        return networkApi;
    }
}
