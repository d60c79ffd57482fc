/*
 * Turns an attribute_value_fragment layout into typed references. inflate builds the view tree
 * under an optional parent and hands its root to bind. bind finds the four child views by id in a
 * fixed order: empty view, progress bar, list, search header. It then either returns a binding
 * holding them or throws, naming the first one it could not find. The binding keeps no state
 * beyond these final references, so each instance belongs to the one tree it was bound from.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBindings;

import com.bradero.connext.encounter.attributes.AttributeValueEmptyView;
import com.bradero.connext.encounter.attributes.AttributeValueSearchHeaderView;
import com.fujifilmusa.medical.connext.R;

/**
 * Views of attribute_value_fragment. emptyView and recyclerView share one place and take turns
 * being visible.
 */
public final class AttributeValueFragmentBinding {
  /**
   * Returned by getRoot. bind casts the given view to LinearLayout, so a root of another type
   * fails with ClassCastException, but only after all four children are found.
   */
  private final LinearLayout rootView;

  public final AttributeValueEmptyView emptyView;

  public final ProgressBar progressView;

  public final RecyclerView recyclerView;

  public final AttributeValueSearchHeaderView searchHeaderView;

  private AttributeValueFragmentBinding(LinearLayout rootView, AttributeValueEmptyView emptyView,
      ProgressBar progressView, RecyclerView recyclerView,
      AttributeValueSearchHeaderView searchHeaderView) {
    this.rootView = rootView;
    this.emptyView = emptyView;
    this.progressView = progressView;
    this.recyclerView = recyclerView;
    this.searchHeaderView = searchHeaderView;
  }

  public LinearLayout getRoot() {
    return rootView;
  }

  /**
   * parent may be null only when attachToParent is false. When it is given but not attached to, it
   * still supplies the layout params built from the root's XML attributes.
   */
  public static AttributeValueFragmentBinding inflate(LayoutInflater inflater, ViewGroup parent,
      boolean attachToParent) {
    // Inflated detached so bind gets this layout's root; it is attached only on request,
    // which then needs a non-null parent.
    View root = inflater.inflate(R.layout.attribute_value_fragment, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Works on any view that holds these ids, not only one made by inflate. Each lookup's result is
   * cast to the declared field type, so a view of another class at one of these ids throws
   * ClassCastException instead of the missing-view exception.
   */
  public static AttributeValueFragmentBinding bind(View rootView) {
    int id;
    // Lookups stop at the first missing view; id then still names it for the exception.
    missingId: {
      id = R.id.attributeValueEmptyView;
      AttributeValueEmptyView emptyView = ViewBindings.findChildViewById(rootView, id);
      if (emptyView == null) {
        break missingId;
      }

      id = R.id.attributeValueProgress;
      ProgressBar progressView = ViewBindings.findChildViewById(rootView, id);
      if (progressView == null) {
        break missingId;
      }

      id = R.id.attributeValueRecyclerView;
      RecyclerView recyclerView = ViewBindings.findChildViewById(rootView, id);
      if (recyclerView == null) {
        break missingId;
      }

      id = R.id.attributeValueSearchHeader;
      AttributeValueSearchHeaderView searchHeaderView = ViewBindings.findChildViewById(rootView, id);
      if (searchHeaderView == null) {
        break missingId;
      }

      return new AttributeValueFragmentBinding((LinearLayout) rootView, emptyView, progressView,
          recyclerView, searchHeaderView);
    }
    // Reached only through a break, when id still holds the first missing view's id. For example,
    // with the progress bar absent, the search header and list are never looked up, and the
    // resource name ends in attributeValueProgress.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
