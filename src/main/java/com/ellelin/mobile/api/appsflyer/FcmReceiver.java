package com.ellelin.mobile.api.appsflyer;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.appsflyer.AppsFlyerLib;

/**
 * Receives the push token that FcmNotificationsApi.sendTokenToAppsFlyer forwards ("TOKEN") and
 * hands it to AppsFlyer for uninstall measurement.
 */
public final class FcmReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        String token = intent.getStringExtra("TOKEN");
        if (token != null) {
            AppsFlyerLib.getInstance().updateServerUninstallToken(context.getApplicationContext(), token);
        }
    }
}
