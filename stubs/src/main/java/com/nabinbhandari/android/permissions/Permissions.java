// Stand-in for com.nabinbhandari.android.permissions.Permissions (nabinbhandari Android
// Permissions library, not served by Maven Central): checks runtime permissions and asks for the
// missing ones through PermissionsActivity, then answers the handler.
package com.nabinbhandari.android.permissions;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Process;

import java.util.ArrayList;

public final class Permissions {
    static PermissionHandler pendingHandler;

    private Permissions() {
    }

    /**
     * Answers onGranted at once when every permission is held; otherwise PermissionsActivity asks
     * for the missing ones.
     */
    public static void check(Context context, String[] permissions, String rationale, Options options, PermissionHandler handler) {
        ArrayList<String> missing = new ArrayList<>();
        for (String permission : permissions) {
            if (context.checkPermission(permission, Process.myPid(), Process.myUid()) != PackageManager.PERMISSION_GRANTED) {
                missing.add(permission);
            }
        }
        if (missing.isEmpty()) {
            handler.onGranted();
            return;
        }
        pendingHandler = handler;
        Intent intent = new Intent(context, PermissionsActivity.class)
                .putStringArrayListExtra(PermissionsActivity.EXTRA_PERMISSIONS, missing)
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    public static final class Options {
        boolean sendDontAskAgainToSettings = true;

        public Options sendDontAskAgainToSettings(boolean send) {
            this.sendDontAskAgainToSettings = send;
            return this;
        }
    }
}
