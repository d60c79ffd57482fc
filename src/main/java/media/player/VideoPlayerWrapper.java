/*
 * Wraps an ExoMediaPlayer and keeps track of whether playback was requested. The constructor
 * stores the application context and runs setup, which creates the player and sends metadata and
 * buffer events to the forwarder. The forwarder passes those events on to eventListener.
 * setEventListener must be called before prepareMedia, play, reset or the position and duration
 * getters, because they use eventListener directly. playRequested records a pending play() so that
 * setVideoSurface can resume playback on a new surface.
 */
package media.player;
import com.devbrackets.android.exomedia.core.ListenerMux;
import com.devbrackets.android.exomedia.core.exoplayer.ExoMediaPlayer;
import com.devbrackets.android.exomedia.core.listener.CaptionListener;
import com.devbrackets.android.exomedia.core.source.MediaSourceProvider;
import com.devbrackets.android.exomedia.listener.OnBufferUpdateListener;

import android.content.Context;
import android.net.Uri;
import android.view.Surface;

import com.google.android.exoplayer2.drm.MediaDrmCallback;
import com.google.android.exoplayer2.metadata.Metadata;
import com.google.android.exoplayer2.source.MediaSource;

import java.util.Map;

import com.devbrackets.android.exomedia.core.exoplayer.WindowInfo;

import com.devbrackets.android.exomedia.core.listener.MetadataListener;

public class VideoPlayerWrapper {

  protected ExoMediaPlayer player;

  protected MediaSourceProvider sourceFactory;

  protected ListenerMux eventListener;
  /**
   * The forwarder reads eventListener each time an event arrives, so events that come after a
   * listener swap reach the new listener.
   */
  protected PlayerEventForwarder forwarder;

  protected Context context;
  protected boolean playRequested = false;

  public VideoPlayerWrapper(Context context, MediaSourceProvider sourceFactory) {
    this.forwarder = new PlayerEventForwarder();
    this.context = context.getApplicationContext();
    this.sourceFactory = sourceFactory;
    setup();
  }

  public Map getAvailableTracks() {
    return player.getAvailableTracks();
  }

  public int getPlaybackState() {
    return player.getPlaybackState();
  }

  public long getCurrentPosition() {
    // Reports 0 until eventListener.isPrepared() is true; setEventListener must have been called first,
    // since eventListener starts as null.
    return !eventListener.isPrepared() ? 0 : player.getCurrentPosition();
  }

  public long getDuration() {
    return !eventListener.isPrepared() ? 0 : player.getDuration();
  }

  public float getVolume() {
    return player.getVolume();
  }

  public float getPlaybackSpeed() {
    return player.getPlaybackSpeed();
  }

  public WindowInfo getWindowInfo() {
    return player.getWindowInfo();
  }

  protected void initPlayer() {
    // Initialize the player
    player = new ExoMediaPlayer(context);
    player.setMetadataListener(forwarder);
    player.setBufferUpdateListener(forwarder);

  }

  public boolean isPlaying() {
    return player.getPlayWhenReady();
  }

  public void release() {
    player.release();
  }

  public void setVideoSurface(Surface videoSurface) {
    // once available, forward this to the media player
    player.setSurface(videoSurface);
    // Re-applies a play() request made earlier, so playback resumes on the new surface; pause(),
    // stopPlayback() and reset() clear the request.
    if (playRequested) {
      player.setPlayWhenReady(true);
    }
  }

  public void pause() {
    player.setPlayWhenReady(false);
    playRequested = false;
  }

  public void stopPlayback() {
    player.stop();
    playRequested = false;
  }

  /**
   * When restart succeeds, the prepared and completed flags are cleared so that both notifications
   * can fire again.
   */
  public boolean resumeIfPossible() {
    if (player.restart()) {
      eventListener.setNotifiedPrepared(false);
      eventListener.setNotifiedCompleted(false);
      return true;
    }
    return false;
  }

  public void seekTo(long position) {
    player.seekTo(position);
  }

  public void setCaptionListener(CaptionListener captionListener) {
    player.setCaptionListener(captionListener);
  }

  public void setDrmCallback(MediaDrmCallback drmCallback) {
    player.setDrmCallback(drmCallback);
  }

  public void setEventListener(ListenerMux eventListener) {
    // Removes the old listener from both the event and analytics channels first, so it is not
    // notified twice alongside the new one.
    if (this.eventListener != null) {
      player.removeListener(this.eventListener);
      player.removeAnalyticsListener(this.eventListener);
    }
    this.eventListener = eventListener;
    player.addListener(this.eventListener);
    player.addAnalyticsListener(this.eventListener);
  }

  public void setRepeatMode(int repeatMode) {
    player.setRepeatMode(repeatMode);
  }

  public void setUri(Uri uri) {
    prepareMedia(uri, null);
  }

  /**
   * Clears the prepared flag and seeks to 0 before the media source changes. An explicit source
   * takes precedence over uri, and when both are null the player's source is set to null. The
   * completed flag is cleared only when new media is set.
   */
  public void prepareMedia(Uri uri, MediaSource source) {
    eventListener.setNotifiedPrepared(false);

    // start again from the beginning
    player.seekTo(0);

    if (source != null) {
      player.setMediaSource(source);
      eventListener.setNotifiedCompleted(false);
    } else {
      if (uri != null) {
        player.setUri(uri);
        eventListener.setNotifiedCompleted(false);
      } else {
        player.setMediaSource(null);
      }
    }
  }

  protected void setup() {
    initPlayer();
  }

  public void play() {
    // start actual playback
    player.setPlayWhenReady(true);
    // Clears the completed flag so that a completion can be reported again after replay.
    eventListener.setNotifiedCompleted(false);
    playRequested = true;
  }

  public void reset(boolean clearSource) {
    player.reset();
    playRequested = false;
    // When clearSource is true, the stored source provider is handed back to eventListener after
    // the player reset.
    if (clearSource) {
      eventListener.setMediaSourceProvider(sourceFactory);
    }
  }

  protected class PlayerEventForwarder implements MetadataListener, OnBufferUpdateListener {
    @Override
    public void onBufferingUpdate(int percent) {
      eventListener.onBufferingUpdate(percent);
    }

    @Override
    public void onMetadata(Metadata metadata) {
      eventListener.onMetadata(metadata);
    }

  }
}
