// Stand-in for Google Play Age Signals (com.google.android.play:age-signals), which no registry
// serves; the game code reaches it under these names.
package unnamed;

public class AgeSignalsRequest {
    public AgeSignalsRequest() {
    }
}
