/*
 * Stands in as an adapter with no video source: initialization succeeds at once, playing reports a
 * NONE_VIDEO error under the dummy source name, and each request tells every registered listener
 * that no rewarded offer is available.
 */
package com.ellelin.mobile.api.advertising.adapters;

import com.ellelin.mobile.api.advertising.AdListener;
import com.ellelin.mobile.api.advertising.AdvertisingError;
import com.ellelin.mobile.api.advertising.AdvertisingTypes;
import com.ellelin.mobile.api.advertising.InitializationListener;

import java.util.ArrayList;

public class NoneVideoAdapter extends AbstractVideoAdapter {

  @Override
  public void initialize(InitializationListener listener) {
    listener.onInitialized();
  }

  @Override
  public void playAd(AdListener listener) {
    listener.onVideoError(getAdSource(), AdvertisingError.NONE_VIDEO, AdvertisingTypes.REWARD);
  }

  @Override
  public void requestAd() {
    // Loops over a copy so listeners may unregister during the callback.
    for (AdListener listener : new ArrayList<AdListener>(listeners)) {
      listener.onOfferUnavailable(this, AdvertisingTypes.REWARD);
    }
  }

  @Override
  public String getAdSource() {
    return "dummy";
  }

}
