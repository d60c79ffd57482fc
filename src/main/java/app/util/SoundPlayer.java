/*
 * Plays one sound resource at a time. play releases any earlier player and prepares a new one, and
 * start begins playback. When playback completes, the player is rewound, so start can play the
 * sound again.
 */
package app.util;

import android.content.Context;
import android.media.MediaPlayer;

public class SoundPlayer {

  private MediaPlayer mediaPlayer;

  /**
   * Does not begin playback; start must follow. Both start and rewind need play to have run first.
   */
  public void play(Context context, int resId) {
    release();
    mediaPlayer = MediaPlayer.create(context, resId);
    mediaPlayer.setOnCompletionListener(player -> SoundPlayer.this.onPlaybackComplete(player));
  }

  public void start() {
    mediaPlayer.start();
  }

  public void release() {
    if (mediaPlayer != null) {
      mediaPlayer.release();
      mediaPlayer = null;
    }
  }

  private void onPlaybackComplete(MediaPlayer mp) {
    rewind();
  }

  public void rewind() {
    mediaPlayer.seekTo(0);
  }

}
