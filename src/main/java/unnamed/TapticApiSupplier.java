/*
 * Supplies TapticApiProtocol objects tied to one activity: every get call builds a new
 * AndroidTapticApi through AndroidTapticApi.create.
 */
package unnamed;

import android.app.Activity;

import com.ellelin.mobile.api.taptic.AndroidTapticApi;
import com.ellelin.mobile.api.taptic.AndroidTapticApiProtocol;
import com.ellelin.mobile.api.taptic.TapticApiProtocol;

/**
 * Builds a new AndroidTapticApi for the activity on each taptic link.
 */
public final class TapticApiSupplier implements AndroidTapticApiProtocol.Supplier {
    /**
     * Held for the supplier's whole life and passed to each API it creates.
     */
    private final Activity activity;

    public TapticApiSupplier(Activity activity) {
        this.activity = activity;
    }

    @Override
    public TapticApiProtocol get() {
        return AndroidTapticApi.create(activity);
    }
}
