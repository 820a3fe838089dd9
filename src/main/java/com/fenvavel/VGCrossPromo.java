/*
 * Fetches cross-promotion campaigns from a server over OkHttp, loads banner images through a disk
 * cache, and opens promoted products on the device. One eager singleton holds the app id, token,
 * cache, context and server base URL. startWithAppId must run before any request, since the header
 * interceptor reads the id and token and banner loading reads the cache. requestCampaignItems
 * returns the products that carry banners, requestImageWithBanner turns a banner into a bitmap
 * from cache or network, and openProduct sends the user to a web page, the installed app or a
 * store listing. Results arrive through listener interfaces, and network results arrive on
 * OkHttp's callback threads.
 */
package com.fenvavel;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import androidx.annotation.NonNull;
import android.util.Patterns;

import com.squareup.moshi.JsonAdapter;
import com.squareup.moshi.Moshi;
import com.fenvavel.utils.Cache;

import java.io.IOException;
import java.lang.ref.WeakReference;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.TimeUnit;
import java.util.logging.Level;
import java.util.logging.Logger;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.HttpUrl;
import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.apache.commons.io.IOUtils;

public class VGCrossPromo {
    /**
     * Milliseconds; both timeouts apply to every client built from the shared builder below.
     */
    private static final long CONNECT_TIMEOUT = 20000;
    private static final long READ_TIMEOUT = 20000;

    /**
     * Created when the class loads, so getInstance never returns null, but its fields stay null
     * until startWithAppId runs.
     */
    private static final VGCrossPromo ourInstance = new VGCrossPromo();

    private final Logger logger;

    /**
     * Shared configuration only; each request calls build() and gets a client with these timeouts
     * and the auth interceptor.
     */
    private static final OkHttpClient.Builder okHttpClientBuilder = new OkHttpClient.Builder()
            .connectTimeout(CONNECT_TIMEOUT, TimeUnit.MILLISECONDS)
            .readTimeout(READ_TIMEOUT, TimeUnit.MILLISECONDS)
            .addInterceptor(new Interceptor() {
                @Override
                public Response intercept(Chain chain) throws IOException {
                    // The header is read from the singleton on every request, so a later
                    // startWithAppId changes the credentials of later calls; before any start it
                    // sends "null:null".
                    VGCrossPromo sharedInstance = VGCrossPromo.getInstance();
                    String value = sharedInstance.appId + ":" + sharedInstance.appToken;
                    Request modifiedRequest = chain
                            .request()
                            .newBuilder()
                            .addHeader("Ellelin-Cross-Promo-Auth", value)
                            .build();
                    Response response = null;
                    try {
                        response = chain.proceed(modifiedRequest);
                    } catch (SocketTimeoutException | UnknownHostException e) {
                        e.printStackTrace();
                        throw new IOException(e);
                    }
                    return response;
                }
            });

    /**
     * Held weakly so the singleton does not keep the caller's context alive; openProduct checks it
     * for null.
     */
    private WeakReference<Context> context;
    private Cache cache;
    private String appId;
    private String appToken;
    /**
     * The paths "/targets" and "/banners/<id>" are appended directly, so the base carries no
     * trailing slash.
     */
    private String serverUrl = "https://promo-server.example/cross-promo/external";

    private VGCrossPromo() {
        logger = Logger.getLogger(getClass().getName() + "Logger");
    }

    private static VGCrossPromo getInstance() {
        return ourInstance;
    }

    /**
     * Must run before any request: it creates the banner cache for this context and sets the
     * credentials the interceptor sends, with the int key as its decimal string, so 42 gives the
     * header value "42:<token>".
     */
    public static void startWithAppId(Context context, int apiKey, String appToken) {
        VGCrossPromo sharedInstance = VGCrossPromo.getInstance();
        sharedInstance.context = new WeakReference<>(context);
        sharedInstance.cache = new Cache(context, logger());
        sharedInstance.appId = String.valueOf(apiKey);
        sharedInstance.appToken = appToken;
        logger().log(Level.INFO, "Starting " + sharedInstance.getClass().getName() + " version ");
    }

    public static void requestCampaignItems(final ProductsListener listener) {
        OkHttpClient client = okHttpClientBuilder.build();
        String url = VGCrossPromo.getInstance().serverUrl + "/targets";
        final HttpUrl.Builder queryBuilder = HttpUrl.parse(url).newBuilder();
        queryBuilder.addQueryParameter("osVersion", Build.VERSION.RELEASE);
        queryBuilder.addQueryParameter("languageCode", Locale.getDefault().getLanguage());
        Request request = new Request.Builder().url(queryBuilder.build()).build();
        // Asynchronous; both callbacks run on an OkHttp worker thread, not on the caller's thread.
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                listener.onFailure(VGLoadError.NETWORK_FAILURE);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // Only status 200 goes on to parsing; every other code reaches the listener as its
                // mapped error.
                VGLoadError error = errorFromResponseCode(response.code());
                if (VGLoadError.NO_ERROR.equals(error)) {
                    String string;
                    try {
                        string = response.body().string();
                    } catch (NullPointerException | IOException e) {
                        logger().log(Level.SEVERE, e.toString(), e.getStackTrace());
                        string = "[]"; // Make Json parse pass
                    }
                    // The server body is a bare JSON array, wrapped here so it parses as a
                    // Campaign: a body [{...}] becomes {"products" : [{...}]}.
                    String prefixedJSON = "{\"products\" : " + string + "}";
                    try {
                        Moshi moshi = new Moshi.Builder().build();
                        JsonAdapter<Campaign> jsonAdapter = moshi.adapter(Campaign.class);
                        Campaign campaign = jsonAdapter.fromJson(prefixedJSON);
                        List<Product> products = new ArrayList<>();
                        // A null product list, as from a body of null, counts as no products,
                        // while an empty array gives onResponse with an empty list.
                        if (campaign.getProducts() != null) {
                            for (Product product : campaign.getProducts()) {
                                List<Banner> banners = product.getBanners();
                                // Products whose banner list is null or empty are dropped, so each
                                // product passed to the listener has at least one banner.
                                if (banners != null && !banners.isEmpty()) {
                                    products.add(product);
                                }
                            }
                            listener.onResponse(products);
                        } else {
                            listener.onFailure(VGLoadError.NO_PRODUCTS_FOUND);
                        }
                    } catch (Exception e) {
                        logger().log(Level.SEVERE, e.toString(), e.getStackTrace());
                        listener.onFailure(VGLoadError.INTERNAL_ERROR);
                    }
                } else {
                    response.close();
                    listener.onFailure(error);
                }
            }
        });
    }

    /**
     * A cache hit calls the listener synchronously on the caller's thread; a miss downloads and
     * calls back on an OkHttp thread.
     */
    public static void requestImageWithBanner(Banner banner, final Banner.ImageListener listener) {
        Cache cache = VGCrossPromo.getInstance().cache;
        final String cookie = banner.getCookie();
        // The cache is keyed by the banner's cookie; a null cookie counts as absent, so the banner
        // is always downloaded.
        if (cache.has(cookie)) {
            byte[] data = cache.get(cookie);
            // Cache.get returns an empty array when the entry can't be read, so zero length is
            // treated as a miss.
            if (data.length > 0) {
                logger().log(Level.INFO, "Using banner data from cache (size: " + data.length + ").");
                Bitmap bitmap = BitmapFactory.decodeByteArray(data, 0, data.length);
                listener.onResponse(bitmap);
            } else {
                downloadBanner(banner, listener);
            }
        } else {
            downloadBanner(banner, listener);
        }
    }

    private static void downloadBanner(final Banner banner, final Banner.ImageListener listener) {
        OkHttpClient client = okHttpClientBuilder.build();
        final String url = VGCrossPromo.getInstance().serverUrl + "/banners/" + banner.getId();
        HttpUrl.Builder queryBuilder = HttpUrl.parse(url).newBuilder();
        Request request = new Request.Builder().url(queryBuilder.build()).build();
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                listener.onFailure(VGLoadError.NETWORK_FAILURE);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                VGLoadError error = errorFromResponseCode(response.code());
                if (VGLoadError.NO_ERROR.equals(error)) {
                    try {
                        byte[] data = IOUtils.toByteArray(response.body().byteStream());
                        // The bitmap is delivered only if the cache write succeeds; if no editor
                        // is available, the downloaded bytes are dropped and INTERNAL_ERROR is
                        // reported.
                        if (VGCrossPromo.getInstance().cache.put(banner.getCookie(), data)) {
                            logger().log(Level.INFO, "Using banner data from server (size: " + data.length + ").");
                            Bitmap bitmap = BitmapFactory.decodeByteArray(data, 0, data.length);
                            listener.onResponse(bitmap);
                        } else  {
                            logger().log(Level.WARNING, "Can't read banner image data from response");
                            listener.onFailure(VGLoadError.INTERNAL_ERROR);
                        }
                    } catch (Exception e) {
                        logger().log(Level.SEVERE, e.toString(), e.getStackTrace());
                        listener.onFailure(VGLoadError.INTERNAL_ERROR);
                    } finally {
                        response.close();
                    }
                } else {
                    response.close();
                    logger().log(Level.SEVERE, "Got banner image data response with error code: " + response.code());
                    listener.onFailure(error);
                }
            }
        });
    }

    /**
     * Builds the banner's image URL from the base URL without any network call and calls the
     * listener synchronously.
     */
    public static void requestImageURLWithBanner(Banner banner, final Banner.ImageURLListener listener) {
        VGCrossPromo sharedInstance = VGCrossPromo.getInstance();
        final String url = sharedInstance.serverUrl + "/banners/" + banner.getId();
        HttpUrl parse;
        try {
            // A malformed URL makes parse return null and the next call throw, which is reported
            // as NO_PRODUCTS_FOUND.
            parse = HttpUrl.parse(url);
            listener.onResponse(parse.newBuilder().build().url());
        } catch (Exception e) {
            listener.onFailure(VGLoadError.NO_PRODUCTS_FOUND);
        }
    }

    /**
     * The listener gets true whenever the context is still alive, whether or not a screen opened,
     * and gets false when the context has been collected and nothing was tried.
     */
    public static void openProduct(final Product product, ProductOpenListener productOpenListener) {
        VGCrossPromo sharedInstance = VGCrossPromo.getInstance();
        Context context = sharedInstance.context.get();
        if (context != null) {
            String ref = product.getRef();
            // A ref matching Android's WEB_URL pattern opens in a browser; any other ref, or a URL
            // with no activity to handle it, goes to openInMarket.
            if (Patterns.WEB_URL.matcher(ref).matches()) {
                try {
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(ref));
                    context.startActivity(intent);
                } catch (ActivityNotFoundException e) {
                    openInMarket(context, product, productOpenListener);
                }
            } else {
                openInMarket(context, product, productOpenListener);
            }
        }
        productOpenListener.onResponse(context != null);
    }

    /**
     * Tries in order: launch the installed package, then the market: URI, then the Play web
     * listing.
     */
    private static void openInMarket(@NonNull Context context, final Product product, final ProductOpenListener productOpenListener){
        PackageManager pm = context.getPackageManager();
        final String bundleId = product.getBundleId();
        try {
            pm.getPackageInfo(product.getBundleId(), PackageManager.GET_ACTIVITIES);
            Intent intent = pm.getLaunchIntentForPackage(product.getBundleId());
            if (intent == null) {
                // An installed package with no launch activity is handled like a missing one, so
                // the store page opens instead.
                throw new PackageManager.NameNotFoundException(bundleId);
            }
            context.startActivity(intent);
        } catch (PackageManager.NameNotFoundException e) {
            try {
                context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + bundleId)));
            } catch (ActivityNotFoundException anfe) {
                context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + bundleId)));
            }
        }
    }

    /**
     * Only requests made afterwards use the new URL, and HttpUrl must be able to parse it as an
     * absolute URL.
     */
    public static void setCustomServerURL(String url) {
        VGCrossPromo.getInstance().serverUrl = url;
    }

    private static Logger logger() {
        return getInstance().logger;
    }

    /**
     * Only 200 counts as success, 401 and 404 have their own errors, and any other code, such as
     * 204 or 500, becomes NETWORK_FAILURE.
     */
    private static VGLoadError errorFromResponseCode(int statusCode) {
        VGLoadError error;
        switch (statusCode) {
            case 200:
                error = VGLoadError.NO_ERROR;
                break;
            case 401:
                error = VGLoadError.BAD_TOKEN;
                break;
            case 404:
                error = VGLoadError.NO_CAMPAIGN_FOUND;
                break;
            default:
                error = VGLoadError.NETWORK_FAILURE;
        }
        return error;
    }

    public interface BannersListener {

        void onResponse(List<Banner> banners);

        void onFailure(VGLoadError error);
    }

    /**
     * set reports whether a context was available, as computed in openProduct.
     */
    public interface ProductOpenListener {
        void onResponse(boolean set);
    }

    /**
     * Used by requestCampaignItems for the filtered product list or a load error.
     */
    public interface ProductsListener {
        void onResponse(List<Product> products);

        void onFailure(VGLoadError error);
    }

}
