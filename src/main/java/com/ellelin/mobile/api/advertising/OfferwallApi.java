/*
 * Wraps an OfferwallProtocol behind the Api interface: each public method passes its arguments
 * straight to the protocol chosen at construction, so behaviour depends wholly on that
 * implementation, for example DummyOfferwallProtocol. Listeners are handed through unchanged, and
 * results arrive however and whenever the protocol calls them.
 */
package com.ellelin.mobile.api.advertising;

import com.ellelin.mobile.api.Api;
import com.ellelin.mobile.api.advertising.offerwall.OfferwallConfig;
import com.ellelin.mobile.api.advertising.offerwall.OfferwallInitListener;
import com.ellelin.mobile.api.advertising.offerwall.OfferwallRequestListener;
import com.ellelin.mobile.api.advertising.offerwall.OfferwallShowListener;
import com.ellelin.mobile.api.advertising.offerwall.OfferwallUserIdListener;

public class OfferwallApi implements Api {
  /**
   * Set once in the constructor and not null-checked, so a null protocol throws
   * NullPointerException at the first delegated call.
   */
  private final OfferwallProtocol implementation;

  public OfferwallApi(OfferwallProtocol implementation) {
    this.implementation = implementation;
  }

  @Override
  public <T extends Api> boolean haveSupport(Class<T> apiClass) {
    // Compares classes by identity, so only OfferwallApi itself matches; a subclass such as
    // DummyOfferwallApi asked about by its own class gets false.
    return OfferwallApi.class == apiClass;
  }

  public void init(OfferwallConfig config, OfferwallInitListener listener) {
    implementation.init(config, listener);
  }

  public boolean isOfferwallReady(String placement) {
    return implementation.isOfferwallReady(placement);
  }

  public void requestOfferwall(String placement, OfferwallRequestListener listener) {
    implementation.requestOfferwall(placement, listener);
  }

  public void setCcpaCompliance(boolean applies) {
    implementation.setCcpaCompliance(applies);
  }

  public void setGdprApplies(boolean applies) {
    implementation.setGdprApplies(applies);
  }

  public void setUserConsent(boolean consent) {
    implementation.setUserConsent(consent);
  }

  public void setUserId(String userId, OfferwallUserIdListener listener) {
    implementation.setUserId(userId, listener);
  }

  public void showOfferwall(String placement, OfferwallShowListener listener) {
    implementation.showOfferwall(placement, listener);
  }
}
