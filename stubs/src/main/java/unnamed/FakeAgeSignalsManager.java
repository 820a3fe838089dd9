// Stand-in for Google Play Age Signals (com.google.android.play:age-signals), which no registry
// serves; the game code reaches it under these names.
package unnamed;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

/** Answers with the results or exceptions set in its fields (the SDK's testing fake). */
public class FakeAgeSignalsManager implements AgeSignalsManager {
    public Exception accessException;
    public AgeSignalsAccessResult accessResult;
    public Exception checkException;
    public AgeSignalsResult checkResult;

    @Override
    public Task<AgeSignalsResult> checkAgeSignals(AgeSignalsRequest request) {
        return checkException != null ? Tasks.forException(checkException) : Tasks.forResult(checkResult);
    }

    @Override
    public Task<AgeSignalsAccessResult> requestAgeSignalsAccess(AgeSignalsAccessRequest request) {
        return accessException != null ? Tasks.forException(accessException) : Tasks.forResult(accessResult);
    }
}
