/*
 * Gives video ad adapters shared bookkeeping for ad listeners and ad revenue listeners, kept in
 * two lists that subclasses read directly. Its defaults treat no ad as available: an interstitial
 * play reports an unknown error, and an interstitial request tells every registered listener the
 * offer is unavailable. Subclasses supply initialization, rewarded play and request, and the
 * source name passed to listeners in callbacks.
 */
package com.ellelin.mobile.api.advertising.adapters;

import com.ellelin.mobile.api.advertising.AdAdapter;
import com.ellelin.mobile.api.advertising.AdListener;
import com.ellelin.mobile.api.advertising.AdRevenueListener;
import com.ellelin.mobile.api.advertising.AdvertisingError;
import com.ellelin.mobile.api.advertising.AdvertisingTypes;
import com.ellelin.mobile.api.advertising.InitializationListener;

import java.util.ArrayList;
import java.util.List;

public abstract class AbstractVideoAdapter implements AdAdapter {
  /**
   * Plain lists keep duplicates, so a listener added twice receives each event twice, and remove
   * drops only the first match.
   */
  protected List<AdListener> listeners = new ArrayList<AdListener>();
  protected List<AdRevenueListener> adRevenueListeners = new ArrayList<AdRevenueListener>();

  @Override
  public void addAdListener(AdListener adListener) {
    listeners.add(adListener);
  }

  @Override
  public void addAdListeners(List<AdListener> list) {
    for (AdListener listener : list) {
      addAdListener(listener);
    }
  }

  @Override
  public void addAdRevenueListener(AdRevenueListener adRevenueListener) {
    adRevenueListeners.add(adRevenueListener);
  }

  @Override
  public void addAdRevenueListeners(List<AdRevenueListener> list) {
    // Calls the overridable addAdRevenueListener for each item, so ExternalVideoAdapter also
    // registers each one with its AdvertisingApi.
    for (AdRevenueListener listener : list) {
      addAdRevenueListener(listener);
    }
  }

  @Override
  public List<AdListener> getAdListeners() {
    // Returns the live list, not a copy, so changes the caller makes alter this adapter's
    // registrations.
    return listeners;
  }

  @Override
  public List<AdRevenueListener> getAdRevenueListeners() {
    return adRevenueListeners;
  }

  @Override
  public void removeAdListener(AdListener adListener) {
    listeners.remove(adListener);
  }

  @Override
  public void removeAdRevenueListener(AdRevenueListener adRevenueListener) {
    adRevenueListeners.remove(adRevenueListener);
  }

  @Override
  public boolean isAdAvailable() {
    return false;
  }

  @Override
  public boolean isInterstitialAdAvailable() {
    return false;
  }

  @Override
  public void playInterstitialAd(AdListener listener) {
    // Only the caller's listener hears the error; registered listeners are not notified.
    listener.onVideoError(getAdSource(), AdvertisingError.UNKNOWN_ERROR, AdvertisingTypes.INTERSTITIAL);
  }

  @Override
  public void removeAllAdListeners() {
    listeners.clear();
  }

  @Override
  public void removeAllAdRevenueListener() {
    adRevenueListeners.clear();
  }

  @Override
  public void requestInterstitialAd() {
    // Works on a copy, so a listener that adds or removes listeners in its callback does not
    // disturb the loop; each listener present at the start is notified once, in registration
    // order.
    List<AdListener> list = new ArrayList<AdListener>(listeners);
    while (!list.isEmpty()) {
      AdListener listener = list.remove(0);
      listener.onOfferUnavailable(this, AdvertisingTypes.INTERSTITIAL);
    }
  }

  abstract public void initialize(InitializationListener listener);

  abstract public void playAd(AdListener listener);

  abstract public void requestAd();

  abstract public String getAdSource();
}
