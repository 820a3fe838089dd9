// Stand-in for com.nabinbhandari.android.permissions.PermissionHandler (nabinbhandari Android
// Permissions library, not served by Maven Central): the answer callbacks of Permissions.check.
package com.nabinbhandari.android.permissions;

import android.content.Context;

import java.util.ArrayList;

public abstract class PermissionHandler {
    public abstract void onGranted();

    public void onDenied(Context context, ArrayList<String> deniedPermissions) {
    }

    /**
     * Return true when the handler dealt with the blocked permissions itself.
     */
    public boolean onBlocked(Context context, ArrayList<String> blockedList) {
        return false;
    }

    public void onJustBlocked(Context context, ArrayList<String> justBlockedList, ArrayList<String> deniedPermissions) {
        onDenied(context, deniedPermissions);
    }
}
