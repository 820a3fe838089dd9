// Stand-in for the AppsFlyer SDK v6 (see com.appsflyer.AppsFlyerLib): builds the invite link
// locally (the service would shorten it), with the app id, the AppsFlyer id of the inviter and the
// added parameters in its query.
package com.appsflyer.share;

import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import com.appsflyer.AppsFlyerLib;

import java.util.LinkedHashMap;
import java.util.Map;

public final class LinkGenerator {
    public interface ResponseListener {
        void onResponse(String link);

        void onResponseError(String error);
    }

    private final String mediaSource;
    private final Map<String, String> parameters = new LinkedHashMap<>();
    private String referrerCustomerId;

    LinkGenerator(String mediaSource) {
        this.mediaSource = mediaSource;
    }

    public LinkGenerator addParameter(String key, String value) {
        if (key != null && value != null) {
            parameters.put(key, value);
        }
        return this;
    }

    public LinkGenerator setReferrerCustomerId(String customerId) {
        referrerCustomerId = customerId;
        return this;
    }

    public void generateLink(Context context, final ResponseListener listener) {
        final String link;
        final String error;
        if (AppsFlyerLib.getInstance().isStopped()) {
            link = null;
            error = "SDK is stopped";
        } else {
            // The SDK puts the OneLink template id given to AppsFlyerLib.setAppInviteOneLink in
            // this path; here the path is always "invite", so the link carries no template id.
            Uri.Builder builder = new Uri.Builder().scheme("https").authority("app.onelink.me").appendPath("invite")
                    .appendQueryParameter("pid", mediaSource)
                    .appendQueryParameter("af_siteid", context.getPackageName())
                    .appendQueryParameter("af_referrer_uid", AppsFlyerLib.getInstance().getAppsFlyerUID(context));
            if (referrerCustomerId != null) {
                builder.appendQueryParameter("af_referrer_customer_id", referrerCustomerId);
            }
            for (Map.Entry<String, String> entry : parameters.entrySet()) {
                builder.appendQueryParameter(entry.getKey(), entry.getValue());
            }
            link = builder.build().toString();
            error = null;
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (link != null) {
                    listener.onResponse(link);
                } else {
                    listener.onResponseError(error);
                }
            }
        });
    }
}
