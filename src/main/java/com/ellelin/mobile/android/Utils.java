package com.ellelin.mobile.android;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.view.View;

public final class Utils {
    private Utils() {
    }

    /**
     * Full screen: status and navigation bars hidden, shown again only transiently by a swipe.
     */
    public static void setImmersiveStickyWithHiddenSystemBars(Activity activity) {
        setUiFlags(activity, View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_FULLSCREEN
                | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION);
    }

    /**
     * As above, but only the status bar is hidden; the navigation bar stays.
     */
    public static void setImmersiveStickyWithHiddenStatusBars(Activity activity) {
        setUiFlags(activity, View.SYSTEM_UI_FLAG_FULLSCREEN);
    }

    private static void setUiFlags(Activity activity, int flags) {
        View decorView = activity.getWindow().getDecorView();
        decorView.setSystemUiVisibility(flags
                | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                | View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
    }

    /**
     * The class name of the activity the launcher intent of this package opens, or null.
     */
    public static String getLaunchActivityClassName(Context context) {
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        if (intent == null) {
            return null;
        }
        ComponentName component = intent.getComponent();
        return component == null ? null : component.getClassName();
    }
}
