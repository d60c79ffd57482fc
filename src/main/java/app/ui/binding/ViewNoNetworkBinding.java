/*
 * Binds the no-network banner layout. bind finds a close button and a text view by id under the
 * root RelativeLayout, which is also exposed as getRoot. inflate builds the tree and passes its
 * top view to bind, and bind throws if either child is missing.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBindings;

import com.bradero.connext.common.view.FFTMTextView;
import com.fujifilmusa.medical.connext.R;

public final class ViewNoNetworkBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final ImageButton noNetworkConnectivityCloseButton;

  @NonNull
  public final FFTMTextView noNetworkConnectivityTextView;

  /**
   * Holds the root itself, so it always refers to the same object as the private root reference.
   */
  @NonNull
  public final RelativeLayout getRoot;

  private ViewNoNetworkBinding(@NonNull RelativeLayout rootView,
      @NonNull ImageButton noNetworkConnectivityCloseButton,
      @NonNull FFTMTextView noNetworkConnectivityTextView, @NonNull RelativeLayout getRoot) {
    this.rootView = rootView;
    this.noNetworkConnectivityCloseButton = noNetworkConnectivityCloseButton;
    this.noNetworkConnectivityTextView = noNetworkConnectivityTextView;
    this.getRoot = getRoot;
  }

  @NonNull
  public static ViewNoNetworkBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is false so that the returned view is the banner's own root rather than the
    // parent.
    View root = inflater.inflate(R.layout.view_no_network, parent, false);
    // When attachToParent is true, parent must be non-null, because addView is called on it.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ViewNoNetworkBinding bind(@NonNull View rootView) {
    // A missing view breaks out with its id for the error below.
    int id;
    missingId: {
      id = R.id.noNetworkConnectivityCloseButton;
      ImageButton noNetworkConnectivityCloseButton = ViewBindings.findChildViewById(rootView, id);
      if (noNetworkConnectivityCloseButton == null) {
        break missingId;
      }

      id = R.id.noNetworkConnectivityTextView;
      FFTMTextView noNetworkConnectivityTextView = ViewBindings.findChildViewById(rootView, id);
      if (noNetworkConnectivityTextView == null) {
        break missingId;
      }

      // Cast after both lookups, so a missing child is reported before a wrong root type could
      // throw ClassCastException.
      RelativeLayout getRoot = (RelativeLayout) rootView;

      return new ViewNoNetworkBinding((RelativeLayout) rootView, noNetworkConnectivityCloseButton,
          noNetworkConnectivityTextView, getRoot);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
