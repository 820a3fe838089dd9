// Stand-in for com.nabinbhandari.android.permissions.PermissionsActivity (nabinbhandari Android
// Permissions library, not served by Maven Central): requests the permissions Permissions.check
// found missing and reports the answer to the pending handler. Declared in the app's manifest.
package com.nabinbhandari.android.permissions;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Bundle;

import java.util.ArrayList;

public class PermissionsActivity extends Activity {
    static final String EXTRA_PERMISSIONS = "permissions";
    private static final int REQUEST_CODE = 6937;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ArrayList<String> permissions = getIntent().getStringArrayListExtra(EXTRA_PERMISSIONS);
        if (permissions == null || permissions.isEmpty() || Permissions.pendingHandler == null) {
            finish();
            return;
        }
        requestPermissions(permissions.toArray(new String[0]), REQUEST_CODE);
    }

    /**
     * Granted all: onGranted. Otherwise a denied permission whose rationale the system no longer
     * shows counts as blocked ("don't ask again").
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        PermissionHandler handler = Permissions.pendingHandler;
        Permissions.pendingHandler = null;
        if (handler != null) {
            ArrayList<String> denied = new ArrayList<>();
            ArrayList<String> justBlocked = new ArrayList<>();
            for (int i = 0; i < permissions.length; i++) {
                if (grantResults.length <= i || grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                    denied.add(permissions[i]);
                    if (!shouldShowRequestPermissionRationale(permissions[i])) {
                        justBlocked.add(permissions[i]);
                    }
                }
            }
            if (denied.isEmpty()) {
                handler.onGranted();
            } else if (justBlocked.isEmpty()) {
                handler.onDenied(this, denied);
            } else {
                handler.onJustBlocked(this, justBlocked, denied);
            }
        }
        finish();
    }
}
