/*
 * Reports whether a permission state, such as NotificationState.authorized, equals
 * PERMISSION_GRANTED.
 */
package unnamed;

import android.content.pm.PackageManager;

public final class PermissionUtils {
    private PermissionUtils() {
    }

    public static boolean isAuthorized(int state) {
        return state == PackageManager.PERMISSION_GRANTED;
    }
}
