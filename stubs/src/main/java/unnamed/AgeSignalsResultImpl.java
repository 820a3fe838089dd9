// Stand-in for Google Play Age Signals (com.google.android.play:age-signals), which no registry
// serves; the game code reaches it under these names.
package unnamed;

import java.util.Date;

public final class AgeSignalsResultImpl extends AgeSignalsResult {
    public final Integer source;
    public final Integer ageLower;
    public final Integer ageUpper;
    public final Date approvalDate;
    public final Integer consentStatus;
    public final String installId;

    public AgeSignalsResultImpl(Integer source, Integer ageLower, Integer ageUpper, Date approvalDate,
                                Integer consentStatus, String installId) {
        this.source = source;
        this.ageLower = ageLower;
        this.ageUpper = ageUpper;
        this.approvalDate = approvalDate;
        this.consentStatus = consentStatus;
        this.installId = installId;
    }
}
