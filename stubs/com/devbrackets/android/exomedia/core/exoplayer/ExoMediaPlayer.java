// Stand-in for ExoMedia 4.x (com.devbrackets.android.exomedia.core.exoplayer.ExoMediaPlayer),
// which is not served (nor is ExoPlayer 2 under it): the same player calls over the platform's
// MediaPlayer, playing a Uri and reporting ExoPlayer's playback states (idle, buffering, ready,
// ended) to its ExoPlayerListeners.
package com.devbrackets.android.exomedia.core.exoplayer;

import android.content.Context;
import android.media.MediaPlayer;
import android.net.Uri;
import android.view.Surface;

import com.devbrackets.android.exomedia.core.listener.CaptionListener;
import com.devbrackets.android.exomedia.core.listener.ExoPlayerListener;
import com.devbrackets.android.exomedia.core.listener.MetadataListener;
import com.devbrackets.android.exomedia.listener.OnBufferUpdateListener;
import com.google.android.exoplayer2.analytics.AnalyticsListener;
import com.google.android.exoplayer2.drm.MediaDrmCallback;
import com.google.android.exoplayer2.source.MediaSource;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

public class ExoMediaPlayer {

    public static final int STATE_IDLE = 1;
    public static final int STATE_BUFFERING = 2;
    public static final int STATE_READY = 3;
    public static final int STATE_ENDED = 4;

    private static final int REPEAT_MODE_OFF = 0;

    private final Context context;
    private final MediaPlayer mediaPlayer = new MediaPlayer();
    private final List<ExoPlayerListener> listeners = new CopyOnWriteArrayList<>();
    /**
     * Kept but never called in this stub, whereas ExoMedia passes ExoPlayer's analytics events to
     * the listeners added here.
     */
    private final List<AnalyticsListener> analyticsListeners = new CopyOnWriteArrayList<>();
    private MetadataListener metadataListener;
    private CaptionListener captionListener;
    private MediaDrmCallback drmCallback;
    private OnBufferUpdateListener bufferUpdateListener;

    private Uri uri;
    private int playbackState = STATE_IDLE;
    private boolean playWhenReady;
    private long pendingSeekMs = -1;
    private float volume = 1f;

    public ExoMediaPlayer(Context context) {
        this.context = context.getApplicationContext();
        mediaPlayer.setOnPreparedListener(mp -> {
            if (pendingSeekMs >= 0) {
                mp.seekTo((int) pendingSeekMs);
                pendingSeekMs = -1;
            }
            if (playWhenReady) {
                mp.start();
            }
            setPlaybackState(STATE_READY);
        });
        mediaPlayer.setOnCompletionListener(mp -> setPlaybackState(STATE_ENDED));
        mediaPlayer.setOnBufferingUpdateListener((mp, percent) -> {
            if (bufferUpdateListener != null) {
                bufferUpdateListener.onBufferingUpdate(percent);
            }
        });
        mediaPlayer.setOnErrorListener((mp, what, extra) -> {
            mp.reset();
            setPlaybackState(STATE_IDLE);
            reportError(new Exception("MediaPlayer error " + what + " (" + extra + ")"));
            return true;
        });
    }

    private void setPlaybackState(int state) {
        playbackState = state;
        for (ExoPlayerListener listener : listeners) {
            listener.onStateChanged(playWhenReady, state);
        }
    }

    private void reportError(Exception e) {
        for (ExoPlayerListener listener : listeners) {
            listener.onError(this, e);
        }
    }

    private boolean isPrepared() {
        return playbackState == STATE_READY || playbackState == STATE_ENDED;
    }

    /** Loads the media at the Uri and gets it ready to play; a null Uri leaves the player empty. */
    public void setUri(Uri uri) {
        this.uri = uri;
        prepare();
    }

    private void prepare() {
        mediaPlayer.reset();
        if (uri == null) {
            setPlaybackState(STATE_IDLE);
            return;
        }
        try {
            mediaPlayer.setDataSource(context, uri);
            mediaPlayer.prepareAsync();
            setPlaybackState(STATE_BUFFERING);
        } catch (IOException | RuntimeException e) {
            mediaPlayer.reset();
            setPlaybackState(STATE_IDLE);
            reportError(e);
        }
    }

    /** Only null, which empties the player: ExoPlayer media sources cannot be played here. */
    public void setMediaSource(MediaSource source) {
        if (source != null) {
            // ExoMedia's player plays any media source it is given.
            throw new IllegalArgumentException("This player plays Uris (setUri), not ExoPlayer media sources");
        }
        setUri(null);
    }

    public void setSurface(Surface surface) {
        mediaPlayer.setSurface(surface);
    }

    public void setPlayWhenReady(boolean playWhenReady) {
        this.playWhenReady = playWhenReady;
        if (playbackState == STATE_READY) {
            if (playWhenReady) {
                mediaPlayer.start();
            } else if (mediaPlayer.isPlaying()) {
                mediaPlayer.pause();
            }
        }
        setPlaybackState(playbackState);
    }

    public boolean getPlayWhenReady() {
        return playWhenReady;
    }

    public void seekTo(long positionMs) {
        if (isPrepared()) {
            mediaPlayer.seekTo((int) positionMs);
        } else {
            pendingSeekMs = positionMs;
        }
    }

    public void stop() {
        if (isPrepared()) {
            mediaPlayer.stop();
        } else if (playbackState == STATE_BUFFERING) {
            mediaPlayer.reset();
        }
        setPlaybackState(STATE_IDLE);
    }

    /** Prepares the media again after stop(); false when there is nothing stopped to restart. */
    public boolean restart() {
        if (playbackState != STATE_IDLE || uri == null) {
            return false;
        }
        prepare();
        return true;
    }

    /** Empties the player: it forgets its media. */
    public void reset() {
        mediaPlayer.reset();
        uri = null;
        pendingSeekMs = -1;
        setPlaybackState(STATE_IDLE);
    }

    public void release() {
        mediaPlayer.release();
        uri = null;
        playbackState = STATE_IDLE;
    }

    public void setRepeatMode(int repeatMode) {
        mediaPlayer.setLooping(repeatMode != REPEAT_MODE_OFF);
    }

    public void setVolume(float volume) {
        this.volume = volume;
        mediaPlayer.setVolume(volume, volume);
    }

    public float getVolume() {
        return volume;
    }

    public int getPlaybackState() {
        return playbackState;
    }

    public long getCurrentPosition() {
        return isPrepared() ? mediaPlayer.getCurrentPosition() : 0;
    }

    public long getDuration() {
        return isPrepared() ? mediaPlayer.getDuration() : 0;
    }

    public float getPlaybackSpeed() {
        return isPrepared() ? mediaPlayer.getPlaybackParams().getSpeed() : 1f;
    }

    /** The media's tracks by track type (MediaPlayer.TrackInfo.MEDIA_TRACK_TYPE_*), once prepared. */
    public Map<Integer, List<MediaPlayer.TrackInfo>> getAvailableTracks() {
        // Grouped by MediaPlayer track type, unlike ExoMedia, which returns ExoPlayer track groups
        // keyed by renderer type.
        final Map<Integer, List<MediaPlayer.TrackInfo>> tracks = new HashMap<>();
        if (isPrepared()) {
            for (MediaPlayer.TrackInfo track : mediaPlayer.getTrackInfo()) {
                List<MediaPlayer.TrackInfo> ofType = tracks.get(track.getTrackType());
                if (ofType == null) {
                    ofType = new ArrayList<>();
                    tracks.put(track.getTrackType(), ofType);
                }
                ofType.add(track);
            }
        }
        return tracks;
    }

    /** A single item is playing when the player has media; null when it has none. */
    public WindowInfo getWindowInfo() {
        return uri != null ? new WindowInfo(-1, 0, -1) : null;
    }

    public void addListener(ExoPlayerListener listener) {
        listeners.add(listener);
    }

    public void removeListener(ExoPlayerListener listener) {
        listeners.remove(listener);
    }

    public void addAnalyticsListener(AnalyticsListener listener) {
        analyticsListeners.add(listener);
    }

    public void removeAnalyticsListener(AnalyticsListener listener) {
        analyticsListeners.remove(listener);
    }

    public void setBufferUpdateListener(OnBufferUpdateListener listener) {
        this.bufferUpdateListener = listener;
    }

    /** MediaPlayer reports no ExoPlayer metadata, so the listener is only kept. */
    public void setMetadataListener(MetadataListener listener) {
        this.metadataListener = listener;
    }

    /** MediaPlayer reports no captions here, so the listener is only kept. */
    public void setCaptionListener(CaptionListener listener) {
        this.captionListener = listener;
    }

    /** No protected media is played here, so the callback is only kept. */
    public void setDrmCallback(MediaDrmCallback drmCallback) {
        this.drmCallback = drmCallback;
    }
}
