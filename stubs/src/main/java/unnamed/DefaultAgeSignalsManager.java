// Stand-in for Google Play Age Signals (com.google.android.play:age-signals), which no registry
// serves; the game code reaches it under these names.
package unnamed;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public class DefaultAgeSignalsManager implements AgeSignalsManager {
    private final AgeSignalsClient client;

    public DefaultAgeSignalsManager(AgeSignalsClient client) {
        this.client = client;
    }

    @Override
    public Task<AgeSignalsResult> checkAgeSignals(AgeSignalsRequest request) {
        return Tasks.forException(client.unavailable());
    }

    @Override
    public Task<AgeSignalsAccessResult> requestAgeSignalsAccess(AgeSignalsAccessRequest request) {
        return Tasks.forException(client.unavailable());
    }
}
