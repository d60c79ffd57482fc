/*
 * Binds one item of the thumbnail strip: an image and a duration label inside a FrameLayout root.
 * inflate builds R.layout.thumbnail_scroll_view_item and bind resolves the views. itemContainer is
 * the root itself, cast rather than looked up. The image and duration label are required and their
 * absence throws with the missing id's name.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.bradero.connext.common.view.FFTMTextView;
import com.fujifilmusa.medical.connext.R;

import androidx.viewbinding.ViewBindings;

public final class ThumbnailScrollViewItemBinding {
  private final FrameLayout rootView;

  public final ImageView thumbnailImage;

  /**
   * The root itself after a cast, so it is the same object that getRoot returns.
   */
  public final FrameLayout itemContainer;

  public final FFTMTextView durationText;

  private ThumbnailScrollViewItemBinding(FrameLayout rootView,
      ImageView thumbnailImage, FrameLayout itemContainer,
      FFTMTextView durationText) {
    this.rootView = rootView;
    this.thumbnailImage = thumbnailImage;
    this.itemContainer = itemContainer;
    this.durationText = durationText;
  }

  public FrameLayout getRoot() {
    return rootView;
  }

  public static ThumbnailScrollViewItemBinding inflate(LayoutInflater inflater,
      ViewGroup parent, boolean attachToParent) {
    // attachToRoot false keeps the returned view as the item's FrameLayout root, which bind then
    // casts.
    View root = inflater.inflate(R.layout.thumbnail_scroll_view_item, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * The image lookup runs first, then the root cast, then the duration lookup. A missing
   * ivThumbnailItem is therefore reported before a wrong root type is detected.
   */
  public static ThumbnailScrollViewItemBinding bind(View rootView) {
    int id;
    missingId: {
      id = R.id.ivThumbnailItem;
      ImageView thumbnailImage = ViewBindings.findChildViewById(rootView, id);
      if (thumbnailImage == null) {
        break missingId;
      }

      // Throws a ClassCastException when the root is not a FrameLayout, but only after the image
      // lookup has succeeded.
      FrameLayout itemContainer = (FrameLayout) rootView;

      // Reached only when the image was found and the root cast succeeded. A null result here
      // reports tvThumbnailItemDuration.
      id = R.id.tvThumbnailItemDuration;
      FFTMTextView durationText = ViewBindings.findChildViewById(rootView, id);
      if (durationText == null) {
        break missingId;
      }

      return new ThumbnailScrollViewItemBinding((FrameLayout) rootView, thumbnailImage,
          itemContainer, durationText);
    }
    // The failing id is turned into its resource name so the exception names the missing view.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
