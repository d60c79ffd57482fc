/*
 * Binds the progress overlay layout. bind finds a MaterialProgressBar and a message text view by
 * id under the root RelativeLayout, which is also exposed as progressOverlayView. inflate builds
 * the tree from its resource and hands the top view to bind, and bind throws if either child is
 * absent.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBindings;

import com.bradero.connext.common.view.FFTMTextView;
import com.fujifilmusa.medical.connext.R;

import me.zhanghai.android.materialprogressbar.MaterialProgressBar;

public final class ViewProgressBarBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final MaterialProgressBar progressBar;

  @NonNull
  public final FFTMTextView progressMessageTextView;

  /**
   * The root itself, set by a cast in bind, so it names the same object as the private root field.
   */
  @NonNull
  public final RelativeLayout progressOverlayView;

  private ViewProgressBarBinding(@NonNull RelativeLayout rootView,
      @NonNull MaterialProgressBar progressBar, @NonNull FFTMTextView progressMessageTextView,
      @NonNull RelativeLayout progressOverlayView) {
    this.rootView = rootView;
    this.progressBar = progressBar;
    this.progressMessageTextView = progressMessageTextView;
    this.progressOverlayView = progressOverlayView;
  }

  @NonNull
  public static ViewProgressBarBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is passed in only for layout params; attachToRoot false keeps the returned view
    // as the overlay root.
    View root = inflater.inflate(R.layout.view_progress_bar, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ViewProgressBarBinding bind(@NonNull View rootView) {
    // A missing view breaks out with its id for the error below.
    int id;
    missingId: {
      id = R.id.progressBar;
      MaterialProgressBar progressBar = ViewBindings.findChildViewById(rootView, id);
      if (progressBar == null) {
        break missingId;
      }

      id = R.id.progressMessageTextView;
      FFTMTextView progressMessageTextView = ViewBindings.findChildViewById(rootView, id);
      if (progressMessageTextView == null) {
        break missingId;
      }

      RelativeLayout progressOverlayView = (RelativeLayout) rootView;

      return new ViewProgressBarBinding((RelativeLayout) rootView, progressBar,
          progressMessageTextView, progressOverlayView);
    }
    // If the bar is missing, the message lookup never runs, so only the bar's id is reported even
    // when both views are absent.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
