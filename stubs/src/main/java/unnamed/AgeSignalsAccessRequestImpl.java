// Stand-in for Google Play Age Signals (com.google.android.play:age-signals), which no registry
// serves; the game code reaches it under these names.
package unnamed;

import android.app.Activity;

/** Asks for access on behalf of the activity the consent screen would be shown over. */
public final class AgeSignalsAccessRequestImpl extends AgeSignalsAccessRequest {
    public final Activity activity;

    public AgeSignalsAccessRequestImpl(Activity activity) {
        this.activity = activity;
    }
}
