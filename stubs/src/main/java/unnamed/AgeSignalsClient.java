// Stand-in for Google Play Age Signals (com.google.android.play:age-signals), which no registry
// serves; the game code reaches it under these names.
package unnamed;

import android.content.Context;
import android.content.pm.PackageManager;

/**
 * The connection to the store's age signals service. The service is not part of this build, so
 * every call fails: STORE_NOT_FOUND (-2) when the store app is not installed, else
 * API_NOT_AVAILABLE (-1).
 */
public class AgeSignalsClient {
    static final String STORE_PACKAGE = "com.android.vending";

    private final Context context;

    public AgeSignalsClient(Context context) {
        this.context = context;
    }

    AgeSignalsException unavailable() {
        try {
            context.getPackageManager().getPackageInfo(STORE_PACKAGE, 0);
        } catch (PackageManager.NameNotFoundException e) {
            return new AgeSignalsException(-2);
        }
        return new AgeSignalsException(-1);
    }
}
