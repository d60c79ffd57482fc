/*
 * Binds a thumbnail strip layout whose FrameLayout root holds one RecyclerView. inflate builds
 * R.layout.thumbnail_scroll_view and bind looks up the RecyclerView by id. bind throws, naming the
 * id, if that view is not found.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.recyclerview.widget.RecyclerView;

import com.fujifilmusa.medical.connext.R;

import androidx.viewbinding.ViewBindings;

public final class ThumbnailScrollViewBinding {
  /**
   * The FrameLayout root passed to bind, stored by the constructor.
   */
  private final FrameLayout rootView;

  public final RecyclerView thumbnailRecyclerView;

  private ThumbnailScrollViewBinding(FrameLayout rootView,
      RecyclerView thumbnailRecyclerView) {
    this.rootView = rootView;
    this.thumbnailRecyclerView = thumbnailRecyclerView;
  }

  public static ThumbnailScrollViewBinding inflate(LayoutInflater inflater,
      ViewGroup parent, boolean attachToParent) {
    // Inflates unattached so the returned view is this layout's root rather than the parent, then
    // attaches only if asked.
    View root = inflater.inflate(R.layout.thumbnail_scroll_view, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * With a single lookup, the only missing-id failure is thumbnailRecyclerView. A root that is not
   * a FrameLayout fails at the cast instead.
   */
  public static ThumbnailScrollViewBinding bind(View rootView) {
    int id;
    missingId: {
      id = R.id.thumbnailRecyclerView;
      RecyclerView thumbnailRecyclerView = ViewBindings.findChildViewById(rootView, id);
      if (thumbnailRecyclerView == null) {
        break missingId;
      }

      return new ThumbnailScrollViewBinding((FrameLayout) rootView, thumbnailRecyclerView);
    }
    // Builds the exception text from the resource name of the id that was not found.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
