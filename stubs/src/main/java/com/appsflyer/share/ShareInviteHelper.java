// Stand-in for the AppsFlyer SDK v6 (see com.appsflyer.AppsFlyerLib): user invite links.
package com.appsflyer.share;

import android.content.Context;

public final class ShareInviteHelper {
    private ShareInviteHelper() {
    }

    public static LinkGenerator generateInviteUrl(Context context) {
        return new LinkGenerator("af_app_invites");
    }
}
