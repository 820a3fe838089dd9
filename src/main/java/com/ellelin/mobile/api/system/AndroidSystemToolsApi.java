/*
 * Android system helpers that native code calls: clipboard writes, runtime permission requests, a
 * check for installation on external storage, opening the system settings and notification
 * settings screens, and uptime. Permission results go back to native code through
 * native_ask_for_permission_callback, with the caller's pointer and key passed through unchanged
 * and a null error meaning granted. UI work is posted with runOnUiThread, and each such method
 * casts the provided context to BaseActivity, which throws ClassCastException if it is anything
 * else.
 */
package com.ellelin.mobile.api.system;

import android.content.ClipData;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Build;
import android.os.SystemClock;
import android.provider.Settings;
import android.text.ClipboardManager;

import androidx.core.content.ContextCompat;

import com.nabinbhandari.android.permissions.PermissionHandler;
import com.nabinbhandari.android.permissions.Permissions;
import com.ellelin.mobile.android.AndroidModules;
import com.ellelin.mobile.android.BaseActivity;
import com.ellelin.mobile.utils.RenderingThreadRunner;

import java.util.ArrayList;

public final class AndroidSystemToolsApi {

    private AndroidSystemToolsApi() { }

    /**
     * init creates the instance only on the first call; later calls keep it.
     */
    private static AndroidSystemToolsApi instance = null;
    public static void init() {
        if (instance == null) {
            instance = new AndroidSystemToolsApi();
        }
    }

    /**
     * Returns at once; the clipboard is written later on the UI thread.
     */
    public static void putToClipboard(final String text) {
        final Context ctx = AndroidModules.ContextProvider.getContext();
        final BaseActivity activity = (BaseActivity) ctx;
        activity.runOnUiThread(new Runnable() {
            public void run() {
                //noinspection deprecation
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
                    ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
                    clipboard.setText(text);
                } else {
                    android.content.ClipboardManager clipboard = (android.content.ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
                    ClipData clip = ClipData.newPlainText("Copied Text", text);
                    clipboard.setPrimaryClip(clip);
                }
            }
        });
    }

    /**
     * Always throws and catches nothing, so the exception reaches the caller.
     */
    public static void throwException() {
        throw new RuntimeException("Platform Native Test Exception");
    }

    /**
     * threadPtr and threadKey are not used here except to pass them back, so native code can match
     * the result to its request. WRITE_APP_SPECIFIC_EXTERNAL_STORAGE is granted at once without a
     * prompt.
     */
    public void askForPermission(final long threadPtr, final long threadKey, final int permissionId) {
        if (Permission.cast(permissionId).equals(Permission.WRITE_APP_SPECIFIC_EXTERNAL_STORAGE)) {
            askForPermissionCallback(threadPtr, threadKey, permissionId, null);
            return;
        }

        final BaseActivity activity = (BaseActivity) AndroidModules.ContextProvider.getContext();
        // An unrecognised id is cast to UNKNOWN_PERMISSION, whose alias is then checked.
        final String pString = Permission.cast(permissionId).getAlias();

        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Each result other than onGranted ends in onDenied, so native code only ever gets
                // null or "blocked" as the error.
                Permissions.check(activity, new String[]{pString}, null,
                        new Permissions.Options().sendDontAskAgainToSettings(false),
                        new PermissionHandler() {
                            @Override
                            public void onGranted() {
                                askForPermissionCallback(threadPtr, threadKey, permissionId, null);
                            }

                            @Override
                            public void onDenied(Context context, ArrayList<String> deniedPermissions) {
                                askForPermissionCallback(threadPtr, threadKey, permissionId, "blocked");
                            }
                            @Override
                            public boolean onBlocked(Context context, ArrayList<String> blockedList) {
                                // Both blocked cases go through onDenied, which gives one callback
                                // per request.
                                onDenied(context, blockedList);
                                return true;
                            }

                            @Override
                            public void onJustBlocked(Context context, ArrayList<String> justBlockedList, ArrayList<String> deniedPermissions) {
                                onDenied(context, deniedPermissions);
                            }
                        }
                );
            }
        });
    }

    /**
     * Checks the current grant state through ContextCompat without prompting; the app-specific
     * storage id always reports true.
     */
    public boolean hasPermission(final int permissionId) {
        if (Permission.cast(permissionId).equals(Permission.WRITE_APP_SPECIFIC_EXTERNAL_STORAGE)) {
            return true;
        }

        final BaseActivity activity = (BaseActivity) AndroidModules.ContextProvider.getContext();
        final String pString = Permission.cast(permissionId).getAlias();
        return ContextCompat.checkSelfPermission(activity, pString) == PackageManager.PERMISSION_GRANTED;
    }

    public boolean isInstalledOnSdCard() {
        final Context context = AndroidModules.ContextProvider.getContext();
        final PackageManager manager = context.getPackageManager();
        try {
            PackageInfo info = manager.getPackageInfo(
                    context.getPackageName(), 0);
            // Tests only the FLAG_EXTERNAL_STORAGE bit of the app's flags; a NameNotFoundException
            // is ignored and the method returns false.
            return ((info.applicationInfo.flags & ApplicationInfo.FLAG_EXTERNAL_STORAGE) ==
                    ApplicationInfo.FLAG_EXTERNAL_STORAGE);
        } catch (PackageManager.NameNotFoundException e) {}
        return false;
    }

    public boolean openSystemSettings() {
        final Context ctx = AndroidModules.ContextProvider.getContext();
        final Intent intent = new Intent(android.provider.Settings.ACTION_SETTINGS);

        final PackageManager packageManager = ctx.getPackageManager();
        // Resolving first means that if no activity handles the intent, the method returns false
        // instead of startActivity throwing ActivityNotFoundException.
        ResolveInfo info = packageManager.resolveActivity(intent, 0);
        final boolean willOpen = info != null;
        if (willOpen) {
            ctx.startActivity(intent);
        }
        return willOpen;
    }

    public boolean openNotificationsSettings() {
        Context ctx = AndroidModules.ContextProvider.getContext();

        Intent intent = null;
        // Below Android 8.0 the app details screen is opened by package URI; from 8.0 the
        // notification settings screen takes the package as an extra. FLAG_ACTIVITY_NEW_TASK lets
        // either start from a context that is not an Activity.
        if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.O) {
            Uri uri = Uri.fromParts("package", ctx.getPackageName(), null);
            intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS)
                    .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                    .setData(uri);
        } else { // Android 8.0 (API level 26) and higher
            intent = new Intent(Settings.ACTION_APP_NOTIFICATION_SETTINGS)
                    .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                    .putExtra(Settings.EXTRA_APP_PACKAGE, ctx.getPackageName());
        }

        ResolveInfo info = ctx.getPackageManager().resolveActivity(intent, 0);
        if (info != null) {
            ctx.startActivity(intent);
            return true;
        }
        return false;
    }

    public long systemUptime() {
        // Milliseconds since boot, counting deep sleep and unaffected by changes to the wall
        // clock.
        return SystemClock.elapsedRealtime();
    }

    /**
     * The native call is handed to a RenderingThreadRunner instead of being made directly on the
     * calling thread, which is the UI thread when the call comes from the permission handler.
     */
    private void askForPermissionCallback(final long pointer, final long handler, final int permission, final String error) {
        RenderingThreadRunner runner = new RenderingThreadRunner();
        runner.run(new Runnable() {
            @Override
            public void run() {
                native_ask_for_permission_callback(pointer, handler, permission, error);
            }
        });
    }
    /**
     * error is null on a grant and "blocked" on a denial; the other three arguments are the
     * request's values, unchanged.
     */
    public native void native_ask_for_permission_callback(
            long pointer,
            long handler,
            int permission,
            String error);

    /**
     * Maps the integer permission ids used by native code to Android permission names.
     */
    private enum Permission {
        UNKNOWN_PERMISSION (-1, ""),
        WRITE_APP_SPECIFIC_EXTERNAL_STORAGE (0, "");

        private int id;
        private String androidAlias;

        private Permission(int id, String androidAlias) {
            this.id = id;
            this.androidAlias = androidAlias;
        }

        public int getId() { return id; }
        public String getAlias() {
            return androidAlias;
        }

        /**
         * Linear search over the values; an unmatched id returns UNKNOWN_PERMISSION instead of
         * null, so the equals calls on the result do not throw.
         */
        public static Permission cast(int id) {
            for (Permission value : Permission.values()) {
                if (value.getId() == id) {
                    return value;
                }
            }
            return UNKNOWN_PERMISSION;
        }
    }
}
