// Stand-in for Google Play Age Signals (com.google.android.play:age-signals), which no registry
// serves; the game code reaches it under these names.
package unnamed;

/** status: 0 law not applicable, 1 shared, 2 declined, 3 unknown. */
public final class AgeSignalsAccessResultImpl extends AgeSignalsAccessResult {
    public final Integer status;

    public AgeSignalsAccessResultImpl(int status) {
        this.status = status;
    }
}
