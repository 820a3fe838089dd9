/*
 * Chooses a playable ad from a list downloaded over HTTP and passes the chosen entry's URL to the
 * advertising API to play it. The downloaded list lives in one field, and only a successful
 * request replaces it. initialize() starts a fetch early. getPlayableAdsEntry starts another fetch
 * and returns null whenever the list is still missing or empty. A requested name is served when it
 * is in the list; otherwise a random entry is drawn, preferring names the caller has not shown
 * yet. Locale and mute settings pass straight through to the advertising API.
 */
package com.ellelin.mobile.api.advertising.playable;

import com.ellelin.mobile.api.NetworkApi;
import com.ellelin.mobile.api.advertising.AdvertisingApi;
import com.ellelin.mobile.api.advertising.AdvertisingError;
import com.ellelin.mobile.app.Log;
import com.ellelin.mobile.sucre.Predicate;
import com.ellelin.mobile.sucre.Strings;
import com.ellelin.mobile.sucre.itertools.Lists;
import com.ellelin.mobile.utils.time.Time;

import java.util.List;
import java.util.Locale;
import java.util.Random;

public final class PlayableAdsController {
    private final Log log = Log.forClass(PlayableAdsController.class);

    private final NetworkApi networkApi;
    private final AdvertisingApi advertisingApi;
    private final String playableListUrl;

    /**
     * Null until the first successful list request. Each later success replaces it whole, and a
     * failed request leaves the previous list in place.
     */
    private PlayableAdsList list;

    public PlayableAdsController(NetworkApi networkApi, AdvertisingApi advertisingApi, String playableListUrl) {
        this.networkApi = networkApi;
        this.advertisingApi = advertisingApi;
        this.playableListUrl = playableListUrl;
    }

    /**
     * The parameter shadows the field, so this.list is the cached list and list holds the caller's
     * shown names. Example: entries A, B, C with shown [A] give a pick from B and C; shown [A, B,
     * C] filters everything out, so the pick falls back to all three.
     */
    private PlayableAdsEntry getRandomPlayable(List<String> list) {
        // null - ничего не показываем

        if (this.list == null || Lists.isEmpty(this.list.entries)) {
            return null;
        }

        // With no shown names, the first entry is returned every time rather than a random one.
        if (Lists.isEmpty(list)) {
            return this.list.entries.get(0);
        }

        List<PlayableAdsEntry> filteredList = Lists.filter(
                this.list.entries,
                new Predicate<PlayableAdsEntry>() {
                    @Override
                    public boolean matching(PlayableAdsEntry entry) {
                        return !list.contains(entry.name);
                    }
                }
        );

        if (Lists.isEmpty(filteredList)) {
            // A fresh Random seeded from the current time is built for each pick.
            int rand = new Random(Time.now()).nextInt(this.list.entries.size());
            return this.list.entries.get(rand);
        } else {
            int rand = new Random(Time.now()).nextInt(filteredList.size());
            return filteredList.get(rand);
        }
    }

    /**
     * Wraps the caller's listener, which may be null. On success the cached list is updated first,
     * while a failure is only forwarded.
     */
    private void requestList(String url, final PlayableAdsListRequest.RequestListener listener) {
        PlayableAdsListRequest.RequestListener internalListener = new PlayableAdsListRequest.RequestListener() {
            @Override
            public void onFailed(AdvertisingError advertisingError, String text) {
                if (listener != null) {
                    listener.onFailed(advertisingError, text);
                }
            }

            @Override
            public void onSuccess(PlayableAdsList playableList) {
                log.info("Playable list successfully received");
                // The list is stored before the caller's listener runs, so a call to
                // getPlayableAdsEntry from inside onSuccess already finds it.
                setList(playableList);

                if (listener != null) {
                    listener.onSuccess(playableList);
                }
            }
        };

        PlayableAdsListRequest playableListRequest = new PlayableAdsListRequest(url, internalListener);
        networkApi.sendHttpRequest(playableListRequest, playableListRequest.getHttpResponseHandler());
    }

    private void setList(PlayableAdsList playableListEntries) {
        list = playableListEntries;
    }

    public PlayableAdsEntry getPlayableAdsEntry(List<String> shownPlayable, String playableToRequest, PlayableAdsListRequest.RequestListener listener) {
        // null - ничего не показываем
        // ярлычок, если список не загружен --> требовать загрузку

        if (list == null || Lists.isEmpty(list.entries)) {
            // The caller learns the outcome through the listener and has to ask again after
            // onSuccess.
            requestList(playableListUrl, listener);
            return null;
        }

        if (Strings.isEmpty(playableToRequest)) {
            return getRandomPlayable(shownPlayable);
        }

        final String finalPlayableToRequest = playableToRequest;

        // Matches the requested name exactly, case-sensitively, against each entry's name; an
        // unknown name falls through to the random pick below.
        PlayableAdsEntry entry = Lists.findOne(
                list.entries,
                new Predicate<PlayableAdsEntry>() {
                    @Override
                    public boolean matching(PlayableAdsEntry item) {
                        return finalPlayableToRequest.equals(item.name);
                    }
                }
        );

        if (entry == null) {
            return getRandomPlayable(shownPlayable);
        } else {
            return entry;
        }
    }

    /**
     * On failure only a warning is logged. onSuccess has nothing left to do, because requestList
     * has already stored the list.
     */
    public void initialize() {
        requestList(playableListUrl, new PlayableAdsListRequest.RequestListener() {
            @Override
            public void onFailed(AdvertisingError advertisingError, String text) {
                log.warn("Error on loading playable list");
            }

            @Override
            public void onSuccess(PlayableAdsList playableList) {
                return;
            }
        });
    }

    public void setLocale(Locale locale) {
        advertisingApi.setLocale(locale);
    }

    public void setMute(boolean mute) {
        advertisingApi.setMute(mute);
    }

    /**
     * The entry must be non-null, since its URL is read directly.
     */
    public void watchPlayable(PlayableAdsEntry entry, PlayableAdsListener listener) {
        advertisingApi.startPlayable(entry.url, listener);
    }
}
