/*
 * Binds one thumbnail row: an image, a date overlay text and a description text inside a
 * LinearLayout root. inflate builds R.layout.thumbnail_item and bind fills the fields. container
 * is not looked up; bind takes it from the root itself. The three other views are required lookups
 * that throw, naming the missing id, when absent.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.bradero.connext.common.view.FFTMTextView;
import com.fujifilmusa.medical.connext.R;

import androidx.viewbinding.ViewBindings;

public final class ThumbnailItemBinding {
  private final LinearLayout rootView;

  /**
   * Set from the root view itself, so container and getRoot return the same object.
   */
  public final LinearLayout container;

  public final ImageView thumbnailImage;

  public final FFTMTextView dateText;

  public final FFTMTextView descriptionText;

  private ThumbnailItemBinding(LinearLayout rootView, LinearLayout container,
      ImageView thumbnailImage, FFTMTextView dateText,
      FFTMTextView descriptionText) {
    this.rootView = rootView;
    this.container = container;
    this.thumbnailImage = thumbnailImage;
    this.dateText = dateText;
    this.descriptionText = descriptionText;
  }

  public LinearLayout getRoot() {
    return rootView;
  }

  public static ThumbnailItemBinding inflate(LayoutInflater inflater,
      ViewGroup parent, boolean attachToParent) {
    // attachToRoot is false so the inflater returns the row's root, which bind needs for the cast
    // to LinearLayout.
    View root = inflater.inflate(R.layout.thumbnail_item, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  public static ThumbnailItemBinding bind(View rootView) {
    int id;
    missingId: {
      // Cast before any lookup, so a root that is not a LinearLayout throws a ClassCastException
      // here, ahead of any missing-id check.
      LinearLayout container = (LinearLayout) rootView;

      // The remaining lookups run in the order image, date text, description. For example, if only
      // tvContentDescription is absent, the message names that id.
      id = R.id.ivContentThumbnail;
      ImageView thumbnailImage = ViewBindings.findChildViewById(rootView, id);
      if (thumbnailImage == null) {
        break missingId;
      }

      id = R.id.thumbnailOverlayDateText;
      FFTMTextView dateText = ViewBindings.findChildViewById(rootView, id);
      if (dateText == null) {
        break missingId;
      }

      id = R.id.tvContentDescription;
      FFTMTextView descriptionText = ViewBindings.findChildViewById(rootView, id);
      if (descriptionText == null) {
        break missingId;
      }

      return new ThumbnailItemBinding((LinearLayout) rootView, container, thumbnailImage, dateText,
          descriptionText);
    }
    // getResourceName maps the id left after the break to its resource name for the exception
    // text.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
