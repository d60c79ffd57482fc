/*
 * Binds a launch screen layout rooted at an FFTMLayout. It exposes an ImageView, a header
 * RelativeLayout and the root itself as rootLayout. bind finds the two children in order and only
 * then casts the root. A missing child is therefore reported as a NullPointerException before the
 * root type is checked.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.bradero.connext.common.view.FFTMLayout;
import com.fujifilmusa.medical.connext.R;

import androidx.viewbinding.ViewBindings;

public final class EpicLaunchActivityBinding {
  @NonNull
  private final FFTMLayout rootView;

  @NonNull
  public final ImageView ivSynapseLogo;

  @NonNull
  public final RelativeLayout rlEpicLaunchHeader;

  @NonNull
  public final FFTMLayout rootLayout;

  private EpicLaunchActivityBinding(@NonNull FFTMLayout rootView, @NonNull ImageView ivSynapseLogo,
      @NonNull RelativeLayout rlEpicLaunchHeader, @NonNull FFTMLayout rootLayout) {
    this.rootView = rootView;
    this.ivSynapseLogo = ivSynapseLogo;
    this.rlEpicLaunchHeader = rlEpicLaunchHeader;
    this.rootLayout = rootLayout;
  }

  @NonNull
  public FFTMLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static EpicLaunchActivityBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates with no parent and no attachment, so layout params on the root element have no
    // parent to be built from.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static EpicLaunchActivityBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.epic_launch_activity, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static EpicLaunchActivityBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.ivSynapseLogo;
      ImageView ivSynapseLogo = ViewBindings.findChildViewById(rootView, id);
      if (ivSynapseLogo == null) {
        break missingId;
      }

      id = R.id.rlEpicLaunchHeader;
      RelativeLayout rlEpicLaunchHeader = ViewBindings.findChildViewById(rootView, id);
      if (rlEpicLaunchHeader == null) {
        break missingId;
      }

      // rootLayout and the first constructor argument are the same object cast twice. getRoot and
      // the public field both return it.
      FFTMLayout rootLayout = (FFTMLayout) rootView;

      return new EpicLaunchActivityBinding((FFTMLayout) rootView, ivSynapseLogo, rlEpicLaunchHeader,
          rootLayout);
    }
    // At this point id holds whichever of the two lookups failed.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
