/*
 * Supplies an OfferwallApi backed by a protocol with no offerwall provider: init reports failure
 * with a fixed message, while request and user id calls report success. The offerwall is never
 * ready, so showOfferwall answers not ready for the given placement, and the privacy and segment
 * setters are ignored. Each callback fires synchronously, before the call returns.
 */
package com.ellelin.mobile.api.advertising;

import com.ellelin.mobile.api.advertising.offerwall.OfferwallConfig;
import com.ellelin.mobile.api.advertising.offerwall.OfferwallInitListener;
import com.ellelin.mobile.api.advertising.offerwall.OfferwallRequestListener;
import com.ellelin.mobile.api.advertising.offerwall.OfferwallShowListener;
import com.ellelin.mobile.api.advertising.offerwall.OfferwallUserIdListener;
import com.ellelin.mobile.api.advertising.offerwall.OfferwallUserSegment;

public class DummyOfferwallApi extends OfferwallApi {

  public DummyOfferwallApi() {
    super(new DummyOfferwallProtocol());
  }

  private final static class DummyOfferwallProtocol implements OfferwallProtocol {
    @Override
    public void init(OfferwallConfig config, OfferwallInitListener listener) {
      listener.onFailure("No offerwall provider");
    }

    @Override
    public void requestOfferwall(final String placement, OfferwallRequestListener listener) {
      // Success is reported with the same placement even though isOfferwallReady stays false, so a
      // later show for it still reports not ready.
      listener.onSuccess(placement);
    }

    @Override
    public void setUserId(String userId, OfferwallUserIdListener listener) {
      listener.onSetUserIdSuccess();
    }

    @Override
    public boolean isOfferwallReady(String placement) {
      return false;
    }

    @Override
    public void showOfferwall(String placement, OfferwallShowListener listener) {
      listener.onOfferwallNotReady(placement);
    }

    @Override
    public void setUserSegment(OfferwallUserSegment segment) {

    }

    @Override
    public void setUserConsent(boolean consent) {

    }

    @Override
    public void setCcpaCompliance(boolean compliance) {

    }

    @Override
    public void setGdprApplies(boolean gdprApplies) {

    }
  }

}
