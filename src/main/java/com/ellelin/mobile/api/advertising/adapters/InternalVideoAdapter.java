/*
 * Serves promo videos fetched from an HTTP index as rewarded ads and plays them through the
 * VideoPlayerApi. requestAd downloads and parses the index, keeps the items for the current
 * platform and tells every ad listener whether any remain. playAd picks one cached video at random
 * and plays it with this adapter as the player listener. onVideoResult turns the player result
 * into a callback on the listener saved by playAd, clears it and calls requestAd, which fetches
 * again only once the cache is empty.
 */
package com.ellelin.mobile.api.advertising.adapters;

import com.ellelin.mobile.api.DeviceApi;
import com.ellelin.mobile.api.NetworkApi;
import com.ellelin.mobile.api.advertising.AdListener;
import com.ellelin.mobile.api.advertising.AdvertisingError;
import com.ellelin.mobile.api.advertising.AdvertisingTypes;
import com.ellelin.mobile.api.advertising.InitializationListener;
import com.ellelin.mobile.api.advertising.promo.PromoVideo;
import com.ellelin.mobile.api.advertising.promo.PromoVideoItem;
import com.ellelin.mobile.api.advertising.promo.PromoVideoSource;
import com.ellelin.mobile.api.advertising.promo.PromoVideosIndex;
import com.ellelin.mobile.api.video.Source;
import com.ellelin.mobile.api.video.VideoPlayerApi;
import com.ellelin.mobile.api.video.VideoPlayerListener;
import com.ellelin.mobile.api.video.VideoPlayerSettings;
import com.ellelin.mobile.api.video.VideoResult;
import com.ellelin.mobile.app.PlatformType;
import com.ellelin.mobile.network.HttpRequest;
import com.ellelin.mobile.network.HttpResponse;
import com.ellelin.mobile.network.HttpResponseHandler;
import com.ellelin.mobile.network.errors.NetworkError;
import com.ellelin.mobile.utils.time.Time;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class InternalVideoAdapter extends AbstractVideoAdapter implements VideoPlayerListener {
  private final String promoVideoUrlString;
  private final VideoPlayerApi videoPlayerApi;
  private final NetworkApi network;
  private final DeviceApi deviceApi;
  /**
   * Cache from the last fetch response; when it is not empty, an ad is available. Each response
   * replaces it as a whole.
   */
  private final List<PromoVideo> videos = new ArrayList<PromoVideo>();
  /**
   * Listener of the video now playing, set by playAd and cleared in onVideoResult; while it is
   * null, player results are ignored.
   */
  private AdListener listener;

  public InternalVideoAdapter(VideoPlayerApi videoPlayerApi, NetworkApi network, DeviceApi deviceApi,
                              String promoVideoUrlString) {
    this.network = network;
    this.videoPlayerApi = videoPlayerApi;
    this.promoVideoUrlString = promoVideoUrlString;
    this.deviceApi = deviceApi;
  }

  @Override
  public void initialize(InitializationListener listener) {
    listener.onInitialized();
  }

  @Override
  public boolean isAdAvailable() {
    return !videos.isEmpty();
  }

  @Override
  public void onVideoResult(VideoResult videoResult, String str) {
    // A result with no pending play, such as a second result for the same video, is dropped.
    if (listener == null) {
      return;
    }

    final String sourceName = getAdSource();
    switch (videoResult) {
    case ok:
      listener.onVideoFinished(sourceName, AdvertisingTypes.REWARD);
      break;
    case abort:
      listener.onVideoAborted(sourceName, AdvertisingTypes.REWARD);
      break;
    default:
      listener.onVideoError(sourceName, AdvertisingError.VIDEO_RESULT_ERROR, AdvertisingTypes.REWARD);
      break;
    }
    // Cleared so a later result without a new playAd is ignored; requestAd then returns at once
    // unless the cache is empty.
    listener = null;

    requestAd();
  }

  @Override
  public void playAd(AdListener listener) {
    if (isAdAvailable()) {
      this.listener = listener;

      // Math.random() is in [0, 1), so the product truncates to a valid index: with 3 videos and
      // 0.7 the value 2.1 becomes index 2.
      int index = (int) (videos.size() * Math.random());
      // Chooses the localization for the device language code, such as en; its videoUri and
      // sourceType feed the player settings.
      final PromoVideoSource video = videos.get(index).getVideoForLocale(Locale.getDefault().getLanguage());

      this.listener.onVideoStarted(AdvertisingTypes.REWARD);
      VideoPlayerSettings settings = new VideoPlayerSettings(video.videoUri,
          Source.resolve(video.sourceType), true, true, true);
      videoPlayerApi.play(settings, this);
    } else {
      listener.onOfferUnavailable(this, AdvertisingTypes.REWARD);
    }
  }

  @Override
  public void requestAd() {
    if (isAdAvailable()) {
      return;
    }

    HttpRequest request = new HttpRequest("GET");
    // Appends the current Time.now() value as a query parameter, so each fetch uses a different
    // URL.
    String url = String.format("%s?timestamp=%d", promoVideoUrlString, Time.now());
    request.setUrl(url);
    network.sendHttpRequest(request, new HttpResponseHandler() {
      @Override
      public void handle(HttpResponse response) {
        List<PromoVideo> temp = new ArrayList<PromoVideo>();
        try {
          String result = new String(response.getResult());
          PromoVideosIndex videosIndex = PromoVideosIndex.deserialize(result);
          PlatformType platformType = deviceApi.getPlatformType();
          boolean isDesktop = (platformType == PlatformType.Desktop);

          for (int i = 0; i < videosIndex.videoItems.size(); i++) {
            PromoVideoItem item;
            item = videosIndex.videoItems.get(i);
            // On desktop every item is kept; on other platforms only items whose platforms list
            // contains this platform's type are kept.
            if (isDesktop | item.platforms.contains(platformType.type)) {
              temp.add(new PromoVideo(item.localizations));
            }
          }
        } catch (Exception e) {
          // After a parse failure, items added to temp before the exception are still used below.
          e.printStackTrace();
        }

        // The cache is replaced even when parsing failed, so an unreadable response empties it and
        // listeners hear that offers are unavailable.
        videos.clear();
        videos.addAll(temp);

        if (temp.isEmpty()) {
          onOffersUnavailable();
        } else {
          onOffersAvailable();
        }
      }

      @Override
      public void onFailed(NetworkError error) {
        // Leaves the cache as it was and reports unavailability to every registered listener.
        onOffersUnavailable();
      }
    });
  }

  @Override
  public String getAdSource() {
    return "internal";
  }

  private void onOffersAvailable() {
    for (AdListener listener : new ArrayList<AdListener>(listeners)) {
      listener.onOfferAvailable(this, AdvertisingTypes.REWARD);
    }
  }

  private void onOffersUnavailable() {
    for (AdListener listener : new ArrayList<AdListener>(listeners)) {
      listener.onOfferUnavailable(this, AdvertisingTypes.REWARD);
    }
  }
}
