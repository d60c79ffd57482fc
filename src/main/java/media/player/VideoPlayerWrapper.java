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
  protected PlayerEventForwarder forwarder;

  protected Context context;
  protected boolean playRequested = false;

  public VideoPlayerWrapper(Context context, MediaSourceProvider sourceFactory) {
    this.forwarder = new PlayerEventForwarder();
    // Keeps the application context so the wrapper does not hold on to an Activity.
    this.context = context.getApplicationContext();
    this.sourceFactory = sourceFactory;
    // setup() is overridable and runs inside the constructor, so a subclass override sees its own
    // fields still unset.
    setup();
  }

  public Map getTrackSelections() {
    return player.o();
  }

  public int getPlaybackState() {
    return player.p();
  }

  public long getCurrentPosition() {
    // Reports 0 until eventListener.h() is true; setEventListener must have been called first,
    // since eventListener starts as null.
    return !eventListener.h() ? 0 : player.q();
  }

  public long getDuration() {
    return !eventListener.h() ? 0 : player.s();
  }

  public float getVolume() {
    return player.w();
  }

  public float getPlaybackSpeed() {
    return player.y();
  }

  public WindowInfo getPlaybackParameters() {
    return player.z();
  }

  protected void initPlayer() {
    // Initialize the player
    player = new ExoMediaPlayer(context);
    player.O(forwarder);
    player.K(forwarder);

  }

  public boolean isPlaying() {
    return player.v();
  }

  public void release() {
    player.l();
  }

  public void setVideoSurface(Surface videoSurface) {
    // once available, forward this to the media player
    player.R(videoSurface);
    // Re-applies a play() request made earlier, so playback resumes on the new surface; pause()
    // and reset() clear the request.
    if (playRequested) {
      player.P(true);
    }
  }

  public void pause() {
    player.P(false);
    playRequested = false;
  }

  public void stopPlayback() {
    player.B();
  }

  public boolean resumeIfPossible() {
    if (player.F()) {
      eventListener.p(false);
      eventListener.o(false);
      return true;
    }
    return false;
  }

  public void seekTo(long position) {
    player.G(position);
  }

  public void setAnalyticsListener(CaptionListener analyticsListener) {
    player.L(analyticsListener);
  }

  public void setDrmCallback(MediaDrmCallback drmCallback) {
    player.M(drmCallback);
  }

  public void setEventListener(ListenerMux eventListener) {
    // Unregisters the previous listener from both registrations first, so events are never
    // delivered to two listeners.
    if (this.eventListener != null) {
      player.D(this.eventListener);
      player.C(this.eventListener);
    }
    this.eventListener = eventListener;
    player.j(this.eventListener);
    player.i(this.eventListener);
  }

  public void setRepeatMode(int repeatMode) {
    player.Q(repeatMode);
  }

  public void setUri(Uri uri) {
    prepareMedia(uri, null);
  }

  /**
   * A source wins over a uri; with both null the player is given a null source. Needs
   * eventListener set beforehand.
   */
  public void prepareMedia(Uri uri, MediaSource source) {
    eventListener.p(false);

    // start again from the beginning
    player.G(0);

    if (source != null) {
      player.N(source);
      eventListener.o(false);
    } else {
      if (uri != null) {
        player.S(uri);
        eventListener.o(false);
      } else {
        player.N(null);
      }
    }
  }

  protected void setup() {
    initPlayer();
  }

  public void play() {
    // start actual playback
    player.P(true);
    eventListener.o(false);
    playRequested = true;
  }

  public void reset(boolean clearSource) {
    player.V();
    playRequested = false;
    if (clearSource) {
      // The player is reset either way; sourceFactory is only handed to the listener when
      // clearSource is true.
      eventListener.g(sourceFactory);
    }
  }

  /**
   * Reads the eventListener field on every callback, so events go to whichever listener is current
   * and require one to be set.
   */
  protected class PlayerEventForwarder implements MetadataListener, OnBufferUpdateListener {
    @Override
    public void a(int repeatMode) {
      eventListener.a(repeatMode);
    }

    @Override
    public void onMetadata(Metadata metadata) {
      eventListener.onMetadata(metadata);
    }

  }
}
