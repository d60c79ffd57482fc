/*
 * Wraps the attribute value item layout, a LinearLayout root that holds one required FFTMTextView.
 * A caller can use inflate, which passes the new tree to bind, or can hand an existing tree
 * straight to bind. If that child is absent, bind throws a NullPointerException that names its ID.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.bradero.connext.common.view.FFTMTextView;
import com.fujifilmusa.medical.connext.R;

import androidx.viewbinding.ViewBindings;

public final class AttributeValueItemViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final FFTMTextView tvAttributeValueItem;

  private AttributeValueItemViewBinding(@NonNull LinearLayout rootView,
      @NonNull FFTMTextView tvAttributeValueItem) {
    this.rootView = rootView;
    this.tvAttributeValueItem = tvAttributeValueItem;
  }

  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static AttributeValueItemViewBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater gets parent with attach set to false, so it builds layout params from the
    // parent without adding the view. addView then attaches the view only when asked. If
    // attachToParent is true and parent is null, addView throws.
    View root = inflater.inflate(R.layout.attribute_value_item_view, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static AttributeValueItemViewBinding bind(@NonNull View rootView) {
    int id;
    // Any failed lookup breaks out of this labelled block and skips the return. Control then falls
    // through to the error path, where id still holds the ID that was not found.
    missingId: {
      id = R.id.tvAttributeValueItem;
      FFTMTextView tvAttributeValueItem = ViewBindings.findChildViewById(rootView, id);
      if (tvAttributeValueItem == null) {
        break missingId;
      }

      return new AttributeValueItemViewBinding((LinearLayout) rootView, tvAttributeValueItem);
    }
    // getResourceName turns the integer ID into its full resource name, so the message names the
    // view. If the ID itself is unknown, it throws Resources.NotFoundException.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
