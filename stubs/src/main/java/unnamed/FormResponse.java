// Stand-in for the Usercentrics consent SDK's banner answer (no registry serves the SDK); the game
// code reaches it under this name.
package unnamed;

import com.usercentrics.sdk.UsercentricsServiceConsent;
import com.usercentrics.sdk.UsercentricsUserInteraction;

import java.util.List;

public final class FormResponse {
    private final UsercentricsUserInteraction userInteraction;
    private final List<UsercentricsServiceConsent> consents;
    private final String controllerId;

    public FormResponse(UsercentricsUserInteraction userInteraction, List<UsercentricsServiceConsent> consents,
                        String controllerId) {
        this.userInteraction = userInteraction;
        this.consents = consents;
        this.controllerId = controllerId;
    }

    public UsercentricsUserInteraction getUserInteraction() {
        return userInteraction;
    }

    public List<UsercentricsServiceConsent> getConsents() {
        return consents;
    }

    public String getControllerId() {
        return controllerId;
    }
}
