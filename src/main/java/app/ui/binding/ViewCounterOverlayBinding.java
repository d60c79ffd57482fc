/*
 * Binds the counter overlay layout: a root FrameLayout, exposed as counterContainer, with one text
 * view tvCounter inside it. inflate builds the tree and hands its top view to bind, which throws
 * if tvCounter is missing.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBindings;

import com.bradero.connext.common.view.FFTMTextView;
import com.fujifilmusa.medical.connext.R;

public final class ViewCounterOverlayBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final FrameLayout counterContainer;

  @NonNull
  public final FFTMTextView tvCounter;

  private ViewCounterOverlayBinding(@NonNull FrameLayout rootView,
      @NonNull FrameLayout counterContainer, @NonNull FFTMTextView tvCounter) {
    this.rootView = rootView;
    this.counterContainer = counterContainer;
    this.tvCounter = tvCounter;
  }

  @NonNull
  public static ViewCounterOverlayBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.view_counter_overlay, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ViewCounterOverlayBinding bind(@NonNull View rootView) {
    // A missing view breaks out with its id for the error below.
    int id;
    missingId: {
      // The container is the root, taken by cast before any lookup, so it needs no id check.
      FrameLayout counterContainer = (FrameLayout) rootView;

      id = R.id.tvCounter;
      FFTMTextView tvCounter = ViewBindings.findChildViewById(rootView, id);
      if (tvCounter == null) {
        break missingId;
      }

      return new ViewCounterOverlayBinding((FrameLayout) rootView, counterContainer, tvCounter);
    }
    // tvCounter is the only view that is looked up, so id here is always its id.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
