/*
 * Wraps one ExoPlayer instance that plays a single video from a URI, and turns its low-level
 * callbacks into three events (start, end, error) for registered Listener objects. The constructor
 * builds an HTTP data source factory on one OkHttp client with a disk cache that every instance
 * shares. play() picks a progressive or HLS media source built on that factory. initialize()
 * creates the player and must come before play(), pause(), resume() or stop(), and release() drops
 * it so the next initialize() builds a fresh one. Mute state, the muted-on-start flag and the
 * paused position live in fields so they carry across these calls.
 */
package com.ellelin.mobile.api.video;

import android.app.Application;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;

import com.google.android.exoplayer2.DeviceInfo;
import com.google.android.exoplayer2.ExoPlayer;
import com.google.android.exoplayer2.MediaItem;
import com.google.android.exoplayer2.MediaMetadata;
import com.google.android.exoplayer2.PlaybackException;
import com.google.android.exoplayer2.PlaybackParameters;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.Timeline;
import com.google.android.exoplayer2.Tracks;
import com.google.android.exoplayer2.audio.AudioAttributes;
import com.google.android.exoplayer2.extractor.DefaultExtractorsFactory;
import com.google.android.exoplayer2.mediacodec.MediaCodecInfo;
import com.google.android.exoplayer2.mediacodec.MediaCodecRenderer;
import com.google.android.exoplayer2.mediacodec.MediaCodecUtil;
import com.google.android.exoplayer2.metadata.Metadata;
import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.source.ProgressiveMediaSource;
import com.google.android.exoplayer2.source.hls.HlsMediaSource;
import com.google.android.exoplayer2.text.CueGroup;
import com.google.android.exoplayer2.trackselection.TrackSelectionParameters;
import com.google.android.exoplayer2.upstream.DefaultDataSource;
import com.google.android.exoplayer2.video.VideoSize;
import com.ellelin.mobile.AndroidLog;
import com.ellelin.mobile.android.Log;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Cache;
import okhttp3.OkHttpClient;

import unnamed.HttpDataSourceFactory;
import unnamed.StringUtils;

/**
 * Registers itself as the ExoPlayer listener in initialize(); most callbacks are left empty, and
 * only the ended state, errors and the first rendered frame are forwarded.
 */
class PlayerController implements Player.Listener {
    private static final Log LOG = AndroidLog.forClass(PlayerController.class);
    /**
     * 20 * 1024 gives 20480 as an int, then times 1024L widens to long, giving 20,971,520 bytes
     * for the OkHttp disk cache.
     */
    private static final long CACHE_SIZE_BYTES = 20 * 1024 * 1024L;
    /**
     * Prefixes for decoder and source errors; dispatchError() and play() append "::" plus a detail
     * such as a MIME type or source name.
     */
    private static final String ERROR_INITIALIZING_DECODER = "error_initializing_decoder";
    private static final String ERROR_NO_DECODER = "error_no_decoder";
    private static final String ERROR_QUERYING_DECODERS = "error_querying_decoders";
    private static final String ERROR_NO_SECURE_DECODER = "error_no_secure_decoder";
    private static final String ERROR_UNKNOWN_SOURCE_TYPE = "error_unknown_source_type";

    /**
     * Static so every PlayerController reuses one client and one cache directory; the first
     * constructor call creates it and it is never replaced afterwards.
     */
    private static OkHttpClient client;

    private final Application application;
    /**
     * Used directly for HLS and as the network part of the progressive data source; carries the
     * User-Agent built in the constructor.
     */
    private final HttpDataSourceFactory mediaDataSourceFactory;
    private ExoPlayer player;

    /**
     * Starts true and initialize() leaves it so, which means pause() does nothing until resume()
     * has run once.
     */
    private boolean isPaused = true;
    /**
     * Volume saved by mute() for unmute() to restore; it is only read while isMuted is true.
     */
    private float volumeWhenNotMuted = 0.0f;
    private boolean isMuted = false;
    /**
     * A remembered request to mute: initialize() applies it to a player created later, and
     * setMutedOnStart() applies it at once when a player exists.
     */
    private boolean mutedOnStart = false;

    private final List<Listener> listenerList = new ArrayList<>();
    /**
     * Media item index and position captured in pause() and used by resume() to seek back; both
     * are 0 before any pause.
     */
    private int windowOnPause;
    private long positionOnPause;

    public PlayerController(Application application) {
        this.application = application;
        // Only the first instance builds the shared client; later instances reuse it along with
        // its cache directory.
        if (client == null) {
            initializeHttpClient();
        }
        String appName = getAppName();
        // Placeholder kept when the package lookup below fails.
        String versionName = "?";
        try {
            String packageName = application.getPackageName();
            versionName = application.getPackageManager().getPackageInfo(packageName, 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            // keep the "?" placeholder
        }
        // With app name "Demo", versionName "3.1" and release "13" this gives "Demo/3.1
        // (Linux;Android 13) " followed by the fixed ExoPlayerLib suffix; a null name or
        // versionName is written as "null" by StringBuilder.
        String userAgent = new StringBuilder().append(appName).append("/").append(versionName)
                .append(" (Linux;Android ").append(Build.VERSION.RELEASE).append(") ExoPlayerLib/2.18.7").toString();
        mediaDataSourceFactory = new HttpDataSourceFactory(client);
        // Assigned here, before initialize() or play() can build any media source from this
        // factory.
        mediaDataSourceFactory.userAgent = userAgent;
    }

    /**
     * Listeners are notified in insertion order, and adding the same one twice makes it receive
     * each event twice.
     */
    public void addListener(Listener listener) {
        listenerList.add(listener);
    }

    /**
     * A second call returns the existing player untouched, so mutedOnStart is applied only when a
     * new player is built.
     */
    public ExoPlayer initialize() {
        if (player != null) {
            return player;
        }

        ExoPlayer player = new ExoPlayer.Builder(application).build();
        this.player = player;

        // prepare() runs before any media is set; play() later supplies the source through
        // setMediaSource().
        player.prepare();
        // No output surface is attached here; the caller must give one to the returned player for
        // video to be drawn.
        player.setVideoSurface(null);
        // Playback begins as soon as play() has set a source and it is ready, with no separate
        // start call.
        player.setPlayWhenReady(true);
        player.addListener(this);
        // Runs after the player field is set, so mute() sees a non-null player and records its
        // current volume.
        if (mutedOnStart) {
            mute();
        }

        return this.player;
    }

    public boolean isMuted() {
        return this.isMuted;
    }

    /**
     * Returns false and changes nothing when no player exists. The volume is saved only when not
     * already muted, so muting twice keeps the real level: at volume 0.7 the first call saves 0.7
     * and sets 0, the second keeps 0.7, and unmute() restores 0.7.
     */
    public boolean mute() {
        if (player != null) {
            if (!isMuted) {
                volumeWhenNotMuted = player.getVolume();
            }
            player.setVolume(0.0f);
            isMuted = true;
            return true;
        }
        return false;
    }

    /**
     * Requires initialize() first, since player is used without a null check; the current item and
     * position are recorded before pausing so resume() can seek back to exactly that point.
     */
    public void pause() {
        if (!isPaused) {
            isPaused = true;
            windowOnPause = player.getCurrentMediaItemIndex();
            positionOnPause = player.getCurrentPosition();
            player.setPlayWhenReady(false);
        }
    }

    /**
     * Requires initialize() first. For any other Source value no media source is built: listeners
     * receive ERROR_UNKNOWN_SOURCE_TYPE + "::" plus the value's name, and the current playlist
     * stays as it is.
     */
    public void play(Source source, Uri uri) {
        MediaSource mediaSource = null;
        switch (source) {
            case SIMPLE:
                mediaSource = getSimpleMediaSource(uri);
                break;
            case HLS:
                mediaSource = getHlsMediaSource(uri);
                break;
            default:
                onVideoError(ERROR_UNKNOWN_SOURCE_TYPE + "::" + source.name());
        }
        if (mediaSource != null) {
            // Replaces the whole playlist with this one source.
            player.setMediaSource(mediaSource);
        }
    }

    /**
     * Requires a player. Afterwards mute() and unmute() return false and initialize() builds a new
     * player, while isMuted, isPaused and the saved position keep their old values.
     */
    public void release() {
        player.release();
        player = null;
    }

    public void removeListener(Listener listener) {
        listenerList.remove(listener);
    }

    /**
     * Seeks to the saved index and position before starting again; on the first call, with no
     * pause yet, that is item 0 at position 0.
     */
    public void resume() {
        if (isPaused) {
            isPaused = false;
            player.seekTo(windowOnPause, positionOnPause);
            player.setPlayWhenReady(true);
        }
    }

    /**
     * Stores the flag for the next initialize(); if a player already exists and its mute state
     * differs, the change is applied immediately.
     */
    public void setMutedOnStart(boolean mutedOnStart) {
        this.mutedOnStart = mutedOnStart;
        if ((player != null) && (mutedOnStart != isMuted)) {
            if (mutedOnStart) {
                mute();
            } else {
                unmute();
            }
        }
    }

    /**
     * Stops playback but keeps the player instance, unlike release().
     */
    public void stop() {
        player.stop();
    }

    /**
     * Returns false when there is no player. The volume is restored only while muted, so calling
     * this when unmuted leaves the volume as it is instead of applying the saved value, which
     * starts at 0.
     */
    public boolean unmute() {
        if (player != null) {
            if (isMuted) {
                player.setVolume(volumeWhenNotMuted);
            }
            isMuted = false;
            return true;
        }
        return false;
    }

    public void onAudioAttributesChanged(AudioAttributes audioAttributes) {
    }

    public void onAudioSessionIdChanged(int audioSessionId) {
    }

    @Override
    public void onAvailableCommandsChanged(Player.Commands availableCommands) {
    }

    @Override
    public void onCues(CueGroup cueGroup) {
    }

    @Override
    public void onDeviceInfoChanged(DeviceInfo deviceInfo) {
    }

    @Override
    public void onDeviceVolumeChanged(int volume, boolean muted) {
    }

    @Override
    public void onEvents(Player player, Player.Events events) {
    }

    @Override
    public void onIsLoadingChanged(boolean isLoading) {
    }

    @Override
    public void onIsPlayingChanged(boolean playing) {
    }

    @Deprecated
    @Override
    public void onLoadingChanged(boolean isLoading) {
    }

    public void onMaxSeekToPreviousPositionChanged(long maxSeekToPreviousPositionMs) {
    }

    @Override
    public void onMediaItemTransition(MediaItem mediaItem, int reason) {
    }

    @Override
    public void onMediaMetadataChanged(MediaMetadata mediaMetadata) {
    }

    @Override
    public void onMetadata(Metadata metadata) {
    }

    @Override
    public void onPlayWhenReadyChanged(boolean playWhenReady, int reason) {
    }

    @Override
    public void onPlaybackParametersChanged(PlaybackParameters playbackParameters) {
    }

    @Override
    public void onPlaybackStateChanged(int state) {
        // Only the ended state is forwarded; idle, buffering and ready are ignored.
        switch (state) {
            case Player.STATE_ENDED:
                onVideoEnded();
        }
    }

    @Override
    public void onPlaybackSuppressionReasonChanged(int playbackSuppressionReason) {
    }

    @Override
    public void onPlayerError(PlaybackException error) {
        // Errors reach listeners as the strings built by dispatchError().
        onVideoError(dispatchError(error));
    }

    @Override
    public void onPlayerErrorChanged(PlaybackException error) {
    }

    @Deprecated
    @Override
    public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
    }

    public void onPlaylistMetadataChanged(MediaMetadata mediaMetadata) {
    }

    @Deprecated
    @Override
    public void onPositionDiscontinuity(int reason) {
    }

    @Override
    public void onPositionDiscontinuity(Player.PositionInfo oldPosition, Player.PositionInfo newPosition, int reason) {
    }

    @Override
    public void onRenderedFirstFrame() {
        // The first rendered frame, not the playing state, is the start reported to listeners.
        onVideoStart();
    }

    @Override
    public void onRepeatModeChanged(int repeatMode) {
    }

    public void onSeekBackIncrementChanged(long seekBackIncrementMs) {
    }

    public void onSeekForwardIncrementChanged(long seekForwardIncrementMs) {
    }

    @Deprecated
    public void onSeekProcessed() {
    }

    @Override
    public void onShuffleModeEnabledChanged(boolean shuffleModeEnabled) {
    }

    @Override
    public void onSkipSilenceEnabledChanged(boolean skipSilenceEnabled) {
    }

    @Override
    public void onSurfaceSizeChanged(int width, int height) {
    }

    @Override
    public void onTimelineChanged(Timeline timeline, int reason) {
    }

    @Override
    public void onTrackSelectionParametersChanged(TrackSelectionParameters parameters) {
    }

    @Override
    public void onTracksChanged(Tracks tracks) {
    }

    @Override
    public void onVideoSizeChanged(VideoSize videoSize) {
    }

    @Override
    public void onVolumeChanged(float volume) {
    }

    @Deprecated
    @Override
    public void onCues(List list) {
    }

    /**
     * Decoder initialization failures are checked first, through the cause, and give a detailed
     * string; every other error is named by its errorCode constant.
     */
    private String dispatchError(PlaybackException error) {
        final Throwable cause = error.getCause();

        if (cause instanceof MediaCodecRenderer.DecoderInitializationException) {
            MediaCodecRenderer.DecoderInitializationException decoderInitializationException =
                    (MediaCodecRenderer.DecoderInitializationException) cause;
            final MediaCodecInfo decoderInfo = decoderInitializationException.codecInfo;
            // No codec was chosen: either listing decoders failed, or a secure decoder was
            // required and none was found, or no decoder exists for the MIME type, which
            // StringUtils.join adds after the "::" prefix.
            if (decoderInfo == null) {
                if (decoderInitializationException.getCause() instanceof MediaCodecUtil.DecoderQueryException) {
                    return ERROR_QUERYING_DECODERS;
                } else if (decoderInitializationException.secureDecoderRequired) {
                    return StringUtils.join(ERROR_NO_SECURE_DECODER + "::", decoderInitializationException.mimeType);
                } else {
                    return StringUtils.join(ERROR_NO_DECODER + "::", decoderInitializationException.mimeType);
                }
            } else {
                // A codec was found but could not start; its MediaCodecInfo string is appended.
                return ERROR_INITIALIZING_DECODER + "::" + decoderInfo;
            }
        }

        final int errorCode = error.errorCode;

        // Each listed PlaybackException code maps to its own constant name; for example
        // ERROR_CODE_TIMEOUT gives "ERROR_CODE_TIMEOUT".
        switch (errorCode) {

            case PlaybackException.ERROR_CODE_UNSPECIFIED:
                return "ERROR_CODE_UNSPECIFIED";
            case PlaybackException.ERROR_CODE_REMOTE_ERROR:
                return "ERROR_CODE_REMOTE_ERROR";
            case PlaybackException.ERROR_CODE_BEHIND_LIVE_WINDOW:
                return "ERROR_CODE_BEHIND_LIVE_WINDOW";
            case PlaybackException.ERROR_CODE_TIMEOUT:
                return "ERROR_CODE_TIMEOUT";
            case PlaybackException.ERROR_CODE_FAILED_RUNTIME_CHECK:
                return "ERROR_CODE_FAILED_RUNTIME_CHECK";
            case PlaybackException.ERROR_CODE_IO_UNSPECIFIED:
                return "ERROR_CODE_IO_UNSPECIFIED";
            case PlaybackException.ERROR_CODE_IO_NETWORK_CONNECTION_FAILED:
                return "ERROR_CODE_IO_NETWORK_CONNECTION_FAILED";
            case PlaybackException.ERROR_CODE_IO_NETWORK_CONNECTION_TIMEOUT:
                return "ERROR_CODE_IO_NETWORK_CONNECTION_TIMEOUT";
            case PlaybackException.ERROR_CODE_IO_INVALID_HTTP_CONTENT_TYPE:
                return "ERROR_CODE_IO_INVALID_HTTP_CONTENT_TYPE";
            case PlaybackException.ERROR_CODE_IO_BAD_HTTP_STATUS:
                return "ERROR_CODE_IO_BAD_HTTP_STATUS";
            case PlaybackException.ERROR_CODE_IO_FILE_NOT_FOUND:
                return "ERROR_CODE_IO_FILE_NOT_FOUND";
            case PlaybackException.ERROR_CODE_IO_NO_PERMISSION:
                return "ERROR_CODE_IO_NO_PERMISSION";
            case PlaybackException.ERROR_CODE_IO_CLEARTEXT_NOT_PERMITTED:
                return "ERROR_CODE_IO_CLEARTEXT_NOT_PERMITTED";
            case PlaybackException.ERROR_CODE_IO_READ_POSITION_OUT_OF_RANGE:
                return "ERROR_CODE_IO_READ_POSITION_OUT_OF_RANGE";
            case PlaybackException.ERROR_CODE_PARSING_CONTAINER_MALFORMED:
                return "ERROR_CODE_PARSING_CONTAINER_MALFORMED";
            case PlaybackException.ERROR_CODE_PARSING_MANIFEST_MALFORMED:
                return "ERROR_CODE_PARSING_MANIFEST_MALFORMED";
            case PlaybackException.ERROR_CODE_PARSING_CONTAINER_UNSUPPORTED:
                return "ERROR_CODE_PARSING_CONTAINER_UNSUPPORTED";
            case PlaybackException.ERROR_CODE_PARSING_MANIFEST_UNSUPPORTED:
                return "ERROR_CODE_PARSING_MANIFEST_UNSUPPORTED";
            case PlaybackException.ERROR_CODE_DECODER_INIT_FAILED:
                return "ERROR_CODE_DECODER_INIT_FAILED";
            case PlaybackException.ERROR_CODE_DECODER_QUERY_FAILED:
                return "ERROR_CODE_DECODER_QUERY_FAILED";
            case PlaybackException.ERROR_CODE_DECODING_FAILED:
                return "ERROR_CODE_DECODING_FAILED";
            case PlaybackException.ERROR_CODE_DECODING_FORMAT_EXCEEDS_CAPABILITIES:
                return "ERROR_CODE_DECODING_FORMAT_EXCEEDS_CAPABILITIES";
            case PlaybackException.ERROR_CODE_DECODING_FORMAT_UNSUPPORTED:
                return "ERROR_CODE_DECODING_FORMAT_UNSUPPORTED";
            case PlaybackException.ERROR_CODE_AUDIO_TRACK_INIT_FAILED:
                return "ERROR_CODE_AUDIO_TRACK_INIT_FAILED";
            case PlaybackException.ERROR_CODE_AUDIO_TRACK_WRITE_FAILED:
                return "ERROR_CODE_AUDIO_TRACK_WRITE_FAILED";
            case PlaybackException.ERROR_CODE_DRM_UNSPECIFIED:
                return "ERROR_CODE_DRM_UNSPECIFIED";
            case PlaybackException.ERROR_CODE_DRM_SCHEME_UNSUPPORTED:
                return "ERROR_CODE_DRM_SCHEME_UNSUPPORTED";
            case PlaybackException.ERROR_CODE_DRM_PROVISIONING_FAILED:
                return "ERROR_CODE_DRM_PROVISIONING_FAILED";
            case PlaybackException.ERROR_CODE_DRM_CONTENT_ERROR:
                return "ERROR_CODE_DRM_CONTENT_ERROR";
            case PlaybackException.ERROR_CODE_DRM_LICENSE_ACQUISITION_FAILED:
                return "ERROR_CODE_DRM_LICENSE_ACQUISITION_FAILED";
            case PlaybackException.ERROR_CODE_DRM_DISALLOWED_OPERATION:
                return "ERROR_CODE_DRM_DISALLOWED_OPERATION";
            case PlaybackException.ERROR_CODE_DRM_SYSTEM_ERROR:
                return "ERROR_CODE_DRM_SYSTEM_ERROR";
            case PlaybackException.ERROR_CODE_DRM_DEVICE_REVOKED:
                return "ERROR_CODE_DRM_DEVICE_REVOKED";
            case PlaybackException.ERROR_CODE_DRM_LICENSE_EXPIRED:
                return "ERROR_CODE_DRM_LICENSE_EXPIRED";
            default:
                // Codes at or above CUSTOM_ERROR_CODE_BASE are reported with one generic string;
                // any other unlisted code is called invalid.
                if (errorCode >= PlaybackException.CUSTOM_ERROR_CODE_BASE) {
                    return "custom error code";
                }
                return "invalid error code";
        }
    }

    private String getAppName() {
        // Returns ApplicationInfo.name, which is null when the manifest declares no Application
        // class.
        return application.getApplicationInfo().name;
    }

    private MediaSource getHlsMediaSource(final Uri uri) {
        // The HLS playlist and its segments are all fetched through the shared HTTP factory.
        return new HlsMediaSource.Factory(mediaDataSourceFactory)
                .createMediaSource(MediaItem.fromUri(uri));
    }

    private MediaSource getSimpleMediaSource(final Uri uri) {
        // Local files and assets are read directly; http(s) goes through the shared factory.
        DefaultDataSource.Factory dataSourceFactory = new DefaultDataSource.Factory(application, this.mediaDataSourceFactory);
        // DefaultExtractorsFactory detects the container format from the stream itself.
        return new ProgressiveMediaSource.Factory(dataSourceFactory, new DefaultExtractorsFactory())
                .createMediaSource(MediaItem.fromUri(uri));
    }

    private void initializeHttpClient() {
        // Lives under the app cache directory, which Android may clear when storage runs low.
        File directory = new File(application.getCacheDir(), "ellelin-video-player-cache");
        LOG.debug("Init okHttpClient with cache dir: " + directory.getAbsolutePath());
        // OkHttp's Cache evicts old entries once stored responses exceed CACHE_SIZE_BYTES.
        client = new OkHttpClient.Builder()
                .cache(new Cache(directory, CACHE_SIZE_BYTES))
                .build();
    }

    /**
     * Listeners must not add or remove listeners inside a callback, because this for-each over the
     * ArrayList would then throw ConcurrentModificationException; the same holds for the two
     * dispatchers below.
     */
    private void onVideoEnded() {
        for (Listener l : listenerList) {
            l.onVideoEnd();
        }
    }

    private void onVideoError(String error) {
        for (Listener l : listenerList) {
            l.onVideoError(error);
        }
    }

    private void onVideoStart() {
        for (Listener l : listenerList) {
            l.onVideoStart();
        }
    }

    /**
     * Its methods are called from inside this controller's own ExoPlayer callbacks, so they run on
     * the same thread as those.
     */
    public interface Listener {
        void onVideoEnd();

        void onVideoError(String error);

        void onVideoStart();
    }
}
