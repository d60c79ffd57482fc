/*
 * Binds the views of a playback-controls bar: play, skip-next and skip-previous buttons, a
 * timeline seek bar, and current-time and total-time labels. inflate builds
 * R.layout.playback_controls_view and passes it to bind. bind resolves the six views in order and
 * throws, naming the first missing id, if any lookup returns null. The root must be a
 * LinearLayout.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.SeekBar;

import com.bradero.connext.common.view.FFTMTextView;
import com.fujifilmusa.medical.connext.R;

import androidx.viewbinding.ViewBindings;

public final class PlaybackControlsViewBinding {
  /**
   * The root LinearLayout that bind received, stored by the constructor.
   */
  private final LinearLayout rootView;

  public final ImageButton playButton;

  public final ImageButton skipNextButton;

  public final ImageButton skipPreviousButton;

  /**
   * The timeline SeekBar. Its progress handling is left to callers.
   */
  public final SeekBar timelineSeekBar;

  public final FFTMTextView currentTimeText;

  public final FFTMTextView totalTimeText;

  private PlaybackControlsViewBinding(LinearLayout rootView, ImageButton playButton,
      ImageButton skipNextButton, ImageButton skipPreviousButton,
      SeekBar timelineSeekBar, FFTMTextView currentTimeText,
      FFTMTextView totalTimeText) {
    this.rootView = rootView;
    this.playButton = playButton;
    this.skipNextButton = skipNextButton;
    this.skipPreviousButton = skipPreviousButton;
    this.timelineSeekBar = timelineSeekBar;
    this.currentTimeText = currentTimeText;
    this.totalTimeText = totalTimeText;
  }

  /**
   * A parent is required when attachToParent is true, because addView is called on it.
   */
  public static PlaybackControlsViewBinding inflate(LayoutInflater inflater,
      ViewGroup parent, boolean attachToParent) {
    // attachToRoot false keeps the returned view as the controls' root. The parent, if any,
    // supplies layout params.
    View root = inflater.inflate(R.layout.playback_controls_view, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Lookups run in the order play, skip next, skip previous, seek bar, current time, total time.
   * The first null result jumps past the constructor to the exception.
   */
  public static PlaybackControlsViewBinding bind(View rootView) {
    // Keeps the id being looked up. For example, with sbPlaybackTimeline missing, the three button
    // lookups succeed and id is R.id.sbPlaybackTimeline when the exception is built.
    int id;
    missingId: {
      id = R.id.btnPlaybackCtrlPlay;
      ImageButton playButton = ViewBindings.findChildViewById(rootView, id);
      if (playButton == null) {
        break missingId;
      }

      id = R.id.btnPlaybackCtrlSkipNext;
      ImageButton skipNextButton = ViewBindings.findChildViewById(rootView, id);
      if (skipNextButton == null) {
        break missingId;
      }

      id = R.id.btnPlaybackCtrlSkipPrevious;
      ImageButton skipPreviousButton = ViewBindings.findChildViewById(rootView, id);
      if (skipPreviousButton == null) {
        break missingId;
      }

      id = R.id.sbPlaybackTimeline;
      SeekBar timelineSeekBar = ViewBindings.findChildViewById(rootView, id);
      if (timelineSeekBar == null) {
        break missingId;
      }

      id = R.id.tvPlaybackCurrentTime;
      FFTMTextView currentTimeText = ViewBindings.findChildViewById(rootView, id);
      if (currentTimeText == null) {
        break missingId;
      }

      id = R.id.tvPlaybackTotalTime;
      FFTMTextView totalTimeText = ViewBindings.findChildViewById(rootView, id);
      if (totalTimeText == null) {
        break missingId;
      }

      // Reached only with all six views non-null. A root that is not a LinearLayout fails at this
      // cast.
      return new PlaybackControlsViewBinding((LinearLayout) rootView, playButton, skipNextButton,
          skipPreviousButton, timelineSeekBar, currentTimeText, totalTimeText);
    }
    // Resolves the failing id to its resource name so the exception identifies the missing view.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
