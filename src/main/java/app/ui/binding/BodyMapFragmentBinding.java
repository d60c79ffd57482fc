/*
 * Holds the body-map screen's header view, flip button and zoomable image view. inflate creates
 * the layout and passes its root to bind. bind checks the three ids in order and either returns a
 * binding or throws a NullPointerException naming the first id it could not find. The root is cast
 * to FrameLayout, so a layout with any other root type cannot be bound.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageButton;

import androidx.viewbinding.ViewBindings;

import com.bradero.connext.app.view.FFTMZoomImageView;
import com.bradero.connext.encounter.attributes.BodyMapHeaderView;
import com.fujifilmusa.medical.connext.R;

public final class BodyMapFragmentBinding {
  private final FrameLayout root;

  public final BodyMapHeaderView bodyMapHeaderView;

  public final ImageButton flipIconButton;

  public final FFTMZoomImageView bodyMapImageView;

  private BodyMapFragmentBinding(FrameLayout root,
      BodyMapHeaderView bodyMapHeaderView, ImageButton flipIconButton,
      FFTMZoomImageView bodyMapImageView) {
    this.root = root;
    this.bodyMapHeaderView = bodyMapHeaderView;
    this.flipIconButton = flipIconButton;
    this.bodyMapImageView = bodyMapImageView;
  }

  public FrameLayout getRoot() {
    return root;
  }

  public static BodyMapFragmentBinding inflate(LayoutInflater inflater,
      ViewGroup parent, boolean attachToParent) {
    // The layout root is returned rather than parent, because false is passed here; attaching
    // afterwards with addView requires parent to be non-null.
    View root = inflater.inflate(R.layout.body_map_fragment, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  public static BodyMapFragmentBinding bind(View rootView) {
    int id;
    missingId: {
      // Lookups run header, flip button, then image view, and the first null ends the chain. With
      // both the header and the image missing, only bodyMapHeaderView is reported.
      id = R.id.bodyMapHeaderView;
      BodyMapHeaderView bodyMapHeaderView = ViewBindings.findChildViewById(rootView, id);
      if (bodyMapHeaderView == null) {
        break missingId;
      }

      id = R.id.btnBodyMapFlipIcon;
      ImageButton flipIconButton = ViewBindings.findChildViewById(rootView, id);
      if (flipIconButton == null) {
        break missingId;
      }

      id = R.id.ivBodyMapImageView;
      FFTMZoomImageView bodyMapImageView = ViewBindings.findChildViewById(rootView, id);
      if (bodyMapImageView == null) {
        break missingId;
      }

      // This cast only runs after all three lookups pass, so a root of the wrong type gives a
      // ClassCastException, not the missing-view error.
      return new BodyMapFragmentBinding((FrameLayout) rootView, bodyMapHeaderView, flipIconButton,
          bodyMapImageView);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
