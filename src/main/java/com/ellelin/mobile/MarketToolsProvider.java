/*
 * Collects store and device queries for the app: opening a store page, checking which installer
 * put the app on the device, comparing a hash of the signing certificate, and reading the
 * debuggable flag. Advertising info comes from Google Play services on a worker thread. The
 * constructor stores each result it receives in shared preferences, and getAdsId and
 * isAdvertisingTrackingEnabled read those stored values back. getAdvertisingInfo requests fresh
 * info instead and passes it to a native callback on the rendering thread, together with the
 * caller's pointer.
 */
package com.ellelin.mobile;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.net.Uri;
import android.util.Base64;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;
import com.ellelin.mobile.android.AndroidModules;
import com.ellelin.mobile.android.Log;
import com.ellelin.mobile.utils.RenderingThreadRunner;

import java.io.IOException;
import java.security.MessageDigest;

class MarketToolsProvider {

    private static String ADVERTISING_INFO_ID_KEY = "ADVERTISING_INFO_ID_KEY";
    private static String ADVERTISING_INFO_LA_KEY = "ADVERTISING_INFO_LA_KEY";
    private final Log log = AndroidLog.forClass(getClass());
    private final Context appContext;
    private final SharedPreferences preferences;

    public MarketToolsProvider() {
        appContext = AndroidModules.ContextProvider.getContext();
        // The preferences file is named after the app's package, in private mode.
        preferences = appContext.getSharedPreferences(appContext.getPackageName(), Context.MODE_PRIVATE);
        // Until this callback has run, the getters return their defaults ("none" and false). If
        // Play services is unavailable, the callback runs at once and stores the placeholder
        // string.
        requestAdvertisingInfo(new AdvertisingInfoCallback() {
            @Override
            public void onAdvertisingInfoReceived(String adsId, boolean isLATEnabled) {
                SharedPreferences.Editor editor = preferences.edit();
                editor.putString(ADVERTISING_INFO_ID_KEY, adsId);
                editor.putBoolean(ADVERTISING_INFO_LA_KEY, isLATEnabled);
                editor.apply();
            }
        });
    }

    /**
     * @param urlString url for check
     * @return can open url or not
     */
    public boolean canOpenURL(final String urlString) {
        // The result is true whenever parsing gives a non-null Uri. The code does not check
        // whether any app can handle the link.
        Uri uri = Uri.parse(urlString);
        return uri != null;
    }

    /**
     * @param panelId app identifier for opening market or browser
     */
    public void openMarket(final String panelId) {
        // The store scheme link is opened through an ACTION_VIEW intent. If no activity accepts
        // it, the failure is only logged and the method returns normally.
        String url = "market://details?id=" + panelId;
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        try {
            appContext.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            log.info("No activity can open market link for {}", panelId);
        }
    }

    /**
     * @return does the game was installed from the market
     */
    public boolean wasInstalledFromMarket() {
        boolean isFromMarket = false;
        PackageManager packageManager = appContext.getPackageManager();

        String installer = packageManager.getInstallerPackageName(appContext.getPackageName());
        // The constant comes first in each comparison, so a null installer name simply fails all
        // three matches, and the result stays false.
        if ("com.android.vending".equalsIgnoreCase(installer)
                || "com.amazon.venezia".equalsIgnoreCase(installer)
                || "com.sec.android.app.samsungapps".equalsIgnoreCase(installer)) {
            isFromMarket = true;
        }

        log.info("Installed from market? {}", isFromMarket);

        return isFromMarket;
    }

    /**
     * @param appSignature base64 string of this app developer signature.
     * @return is signature for app correct
     */
    public boolean compareAppSignature(String appSignature) {
        try {
            PackageInfo info = appContext.getPackageManager().getPackageInfo(
                    appContext.getPackageName(),
                    PackageManager.GET_SIGNATURES);
            if (info.signatures.length > 0) {
                // Only the first certificate is hashed. An app with no signatures falls through
                // and returns false.
                Signature signature = info.signatures[0];
                signature.toByteArray();
                MessageDigest md = MessageDigest.getInstance("SHA");
                md.update(signature.toByteArray());
                byte[] hash = md.digest();
                // Base64.DEFAULT wraps lines and ends the output with a newline, so the expected
                // string must match that exact encoding.
                String sig = Base64.encodeToString(hash, Base64.DEFAULT);
                // This throws if appSignature is null. The catch below turns that into false, as
                // it does for a missing package or digest algorithm.
                boolean result = appSignature.equals(sig);

                log.debug("Include this string as a value for SIGNATURE:" + sig);
                log.debug("result is: " + result);

                return result;
            }
        } catch (Exception e) {
            // assumes an issue in checking signature.
        }
        return false;
    }

    /**
     * @return advertising id
     */
    public String getAdsId() {
        // "none" is returned when no advertising info has been stored yet.
        return preferences.getString(ADVERTISING_INFO_ID_KEY, "none");
    }

    /**
     * @return is advertising tracking enable
     */
    public boolean isAdvertisingTrackingEnabled() {
        // The stored flag is the inverse of Play services' limit-ad-tracking setting (see the
        // negation in requestAdvertisingInfo). It is false when nothing has been stored.
        return preferences.getBoolean(ADVERTISING_INFO_LA_KEY, false);
    }

    /**
     * @return is apk debuggable
     */
    public boolean checkDebuggable() {
        return (appContext.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
    }

    /**
     * listenerPointer is opaque here. It is passed unchanged to the native callback.
     */
    public void getAdvertisingInfo(final long listenerPointer) {
        requestAdvertisingInfo(new AdvertisingInfoCallback() {
            @Override
            public void onAdvertisingInfoReceived(final String adsId, final boolean isLATEnabled) {
                // The callback may arrive on the worker thread or on the caller's thread. The
                // native call is therefore always moved to the rendering thread.
                new RenderingThreadRunner().run(new Runnable() {
                    @Override
                    public void run() {
                        advertising_info_callback(listenerPointer, adsId, isLATEnabled);
                    }
                });
            }

        });
    }

    private void requestAdvertisingInfo(final AdvertisingInfoCallback callback) {
        GoogleApiAvailability googleApiAvailability = GoogleApiAvailability.getInstance();
        int status = googleApiAvailability.isGooglePlayServicesAvailable(appContext);
        // In this case the callback runs on the caller's own thread, before any worker thread is
        // started.
        if (status != ConnectionResult.SUCCESS) {
            callback.onAdvertisingInfoReceived("GOOGLE PLAY MARKET NOT AVAILABLE", false);
            return;
        }

        // The advertising ID lookup blocks, and Play services does not allow it on the main
        // thread, so it runs on a new thread here.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    AdvertisingIdClient.Info adInfo = AdvertisingIdClient.getAdvertisingIdInfo(appContext.getApplicationContext());
                    // On a null result or a caught exception the callback fires with the cached
                    // or default values.
                    if (adInfo != null) {
                        // The value is negated, so true means tracking is allowed.
                        callback.onAdvertisingInfoReceived(adInfo.getId(), !adInfo.isLimitAdTrackingEnabled());
                        return;
                    }
                } catch (GooglePlayServicesNotAvailableException | IOException | GooglePlayServicesRepairableException ignored) {
                }
                // The fallback reports whatever the constructor last stored, or the getters'
                // defaults.
                callback.onAdvertisingInfoReceived(getAdsId(), isAdvertisingTrackingEnabled());
            }
        }).start();
    }

    private static native void advertising_info_callback(long listenerPointer_, String adsId, boolean isLATEnabled);

    /**
     * Implementations may be called from a background thread, so anything they touch must tolerate
     * that.
     */
    interface AdvertisingInfoCallback {
        void onAdvertisingInfoReceived(String adsId, boolean isLATEnabled);
    }
}
