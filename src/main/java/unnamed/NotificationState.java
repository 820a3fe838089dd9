package unnamed;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;

import androidx.core.app.NotificationManagerCompat;
import androidx.core.content.ContextCompat;

/**
 * Whether this app may show notifications now: PackageManager.PERMISSION_GRANTED when the user
 * has not turned them off and, from Android 13 on, has granted POST_NOTIFICATIONS; else
 * PERMISSION_DENIED.
 */
public final class NotificationState {
    public final int authorized;

    public NotificationState(Context context) {
        boolean permitted = Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU
                || ContextCompat.checkSelfPermission(context, Manifest.permission.POST_NOTIFICATIONS) == PackageManager.PERMISSION_GRANTED;
        this.authorized = permitted && NotificationManagerCompat.from(context).areNotificationsEnabled()
                ? PackageManager.PERMISSION_GRANTED
                : PackageManager.PERMISSION_DENIED;
    }
}
