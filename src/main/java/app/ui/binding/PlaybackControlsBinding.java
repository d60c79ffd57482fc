/*
 * Binds the playback controls layout, a LinearLayout root with play, next and previous buttons, a
 * timeline SeekBar and current and total time texts. inflate builds the tree from the layout
 * resource and calls bind, which looks up the six children by ID in order and throws a
 * NullPointerException naming the first one not found. No accessor or public field exposes the
 * root, so callers who need it must keep the view they inflated or passed in.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.SeekBar;

import androidx.viewbinding.ViewBindings;

import com.bradero.connext.common.view.FFTMTextView;
import com.fujifilmusa.medical.connext.R;

public final class PlaybackControlsBinding {
  private final LinearLayout rootView;

  public final ImageButton playButton;

  public final ImageButton skipNextButton;

  public final ImageButton skipPreviousButton;

  public final SeekBar timelineSeekBar;

  public final FFTMTextView currentTimeText;

  public final FFTMTextView totalTimeText;

  private PlaybackControlsBinding(LinearLayout rootView, ImageButton playButton,
      ImageButton skipNextButton, ImageButton skipPreviousButton, SeekBar timelineSeekBar,
      FFTMTextView currentTimeText, FFTMTextView totalTimeText) {
    this.rootView = rootView;
    this.playButton = playButton;
    this.skipNextButton = skipNextButton;
    this.skipPreviousButton = skipPreviousButton;
    this.timelineSeekBar = timelineSeekBar;
    this.currentTimeText = currentTimeText;
    this.totalTimeText = totalTimeText;
  }

  public static PlaybackControlsBinding inflate(LayoutInflater inflater, ViewGroup parent,
      boolean attachToParent) {
    // The inflater does not attach; parent only provides layout parameters, and a true
    // attachToParent adds the view below, failing if parent is null.
    View root = inflater.inflate(R.layout.playback_controls_alt_view, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  public static PlaybackControlsBinding bind(View rootView) {
    // Holds the ID of the current lookup, so after a break it names the view that was missing.
    int id;
    missingId: {
      // Lookup order sets which ID is reported when several are absent; with both
      // btnPlaybackCtrlPlay and tvPlaybackTotalTime missing, only btnPlaybackCtrlPlay appears in
      // the message.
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

      // The LinearLayout cast runs only after all six lookups succeed, so a missing child is
      // reported before a wrong root type can throw ClassCastException.
      return new PlaybackControlsBinding((LinearLayout) rootView, playButton, skipNextButton,
          skipPreviousButton, timelineSeekBar, currentTimeText, totalTimeText);
    }
    // Only the failure path gets here; the resource name replaces the bare integer ID in the
    // exception message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
