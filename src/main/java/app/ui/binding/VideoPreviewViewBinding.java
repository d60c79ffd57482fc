/*
 * Binds the video preview layout. inflate builds it from its resource, and bind finds the single
 * play button under the root FrameLayout, throwing if the button is absent.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageButton;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBindings;

import com.fujifilmusa.medical.connext.R;

public final class VideoPreviewViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final ImageButton videoPreviewPlayButton;

  private VideoPreviewViewBinding(@NonNull FrameLayout rootView,
      @NonNull ImageButton videoPreviewPlayButton) {
    this.rootView = rootView;
    this.videoPreviewPlayButton = videoPreviewPlayButton;
  }

  @NonNull
  public static VideoPreviewViewBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is false so that inflate returns the FrameLayout itself rather than the parent,
    // which the cast in bind needs.
    View root = inflater.inflate(R.layout.video_preview_view, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static VideoPreviewViewBinding bind(@NonNull View rootView) {
    // A missing view breaks out with its id for the error below.
    int id;
    missingId: {
      id = R.id.videoPreviewPlayButton;
      ImageButton videoPreviewPlayButton = ViewBindings.findChildViewById(rootView, id);
      if (videoPreviewPlayButton == null) {
        break missingId;
      }

      // Only the button is searched for; the root is cast, so a root that is not a FrameLayout
      // throws ClassCastException.
      return new VideoPreviewViewBinding((FrameLayout) rootView, videoPreviewPlayButton);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
