/*
 * Binds the attribute value search header layout. inflate builds the tree and hands it to bind,
 * which finds ten required child views in a fixed order and puts them, with the root, into one
 * immutable holder. A missing child stops the lookup at that point and raises a
 * NullPointerException that names it. The root is exposed only through the public rootLayout
 * field, which refers to the same LinearLayout as the private rootView.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.bradero.connext.common.view.ClearableEditText;
import com.bradero.connext.common.view.FFTMTextView;
import com.fujifilmusa.medical.connext.R;

import androidx.viewbinding.ViewBindings;

public final class AttributeValueSearchHeaderViewBinding {
  @NonNull
  private final LinearLayout rootView;

  /**
   * This field is the root itself. bind fills it from the same View it casts for rootView, so both
   * fields always point at one LinearLayout.
   */
  @NonNull
  public final LinearLayout rootLayout;

  @NonNull
  public final ImageButton btnAttributeValueCancel;

  @NonNull
  public final Button btnResultsViewAll;

  @NonNull
  public final ClearableEditText etAttributeValueSearch;

  @NonNull
  public final ImageButton ivAttributeValueSearchIcon;

  @NonNull
  public final LinearLayout llResultsMessageView;

  @NonNull
  public final LinearLayout llValueHeaderView;

  @NonNull
  public final View rightIconPadding;

  @NonNull
  public final LinearLayout sublayout;

  @NonNull
  public final FFTMTextView tvHeaderAttributeName;

  @NonNull
  public final FFTMTextView tvResultsMessage;

  private AttributeValueSearchHeaderViewBinding(@NonNull LinearLayout rootView,
      @NonNull LinearLayout rootLayout, @NonNull ImageButton btnAttributeValueCancel,
      @NonNull Button btnResultsViewAll, @NonNull ClearableEditText etAttributeValueSearch,
      @NonNull ImageButton ivAttributeValueSearchIcon, @NonNull LinearLayout llResultsMessageView,
      @NonNull LinearLayout llValueHeaderView, @NonNull View rightIconPadding,
      @NonNull LinearLayout sublayout, @NonNull FFTMTextView tvHeaderAttributeName,
      @NonNull FFTMTextView tvResultsMessage) {
    this.rootView = rootView;
    this.rootLayout = rootLayout;
    this.btnAttributeValueCancel = btnAttributeValueCancel;
    this.btnResultsViewAll = btnResultsViewAll;
    this.etAttributeValueSearch = etAttributeValueSearch;
    this.ivAttributeValueSearchIcon = ivAttributeValueSearchIcon;
    this.llResultsMessageView = llResultsMessageView;
    this.llValueHeaderView = llValueHeaderView;
    this.rightIconPadding = rightIconPadding;
    this.sublayout = sublayout;
    this.tvHeaderAttributeName = tvHeaderAttributeName;
    this.tvResultsMessage = tvResultsMessage;
  }

  @NonNull
  public static AttributeValueSearchHeaderViewBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater gets parent with attach set to false, so it still builds layout params from the
    // parent without attaching the view. addView below does the attaching. If attachToParent is
    // true and parent is null, that call throws a NullPointerException.
    View root = inflater.inflate(R.layout.attribute_value_search_header_view, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static AttributeValueSearchHeaderViewBinding bind(@NonNull View rootView) {
    // The root is cast before any lookup. A root that is not a LinearLayout therefore fails with
    // ClassCastException before any child ID is checked.
    LinearLayout rootLayout = (LinearLayout) rootView;

    // id always holds the ID of the lookup in progress, so after a break it names the view that
    // was not found.
    int id;
    // Each failed lookup breaks out of this labelled block and skips the constructor. Control
    // reaches the return only when all ten children are found.
    missingId: {
      id = R.id.btnAttributeValueCancel;
      // findChildViewById is generic, so its result is cast to the declared type. A child with the
      // right ID but a different class throws ClassCastException; it does not take the
      // missing-view path.
      ImageButton btnAttributeValueCancel = ViewBindings.findChildViewById(rootView, id);
      if (btnAttributeValueCancel == null) {
        break missingId;
      }

      id = R.id.btnResultsViewAll;
      Button btnResultsViewAll = ViewBindings.findChildViewById(rootView, id);
      if (btnResultsViewAll == null) {
        break missingId;
      }

      id = R.id.etAttributeValueSearch;
      ClearableEditText etAttributeValueSearch = ViewBindings.findChildViewById(rootView, id);
      if (etAttributeValueSearch == null) {
        break missingId;
      }

      id = R.id.ivAttributeValueSearchIcon;
      ImageButton ivAttributeValueSearchIcon = ViewBindings.findChildViewById(rootView, id);
      if (ivAttributeValueSearchIcon == null) {
        break missingId;
      }

      id = R.id.llResultsMessageView;
      LinearLayout llResultsMessageView = ViewBindings.findChildViewById(rootView, id);
      if (llResultsMessageView == null) {
        break missingId;
      }

      id = R.id.llValueHeaderView;
      LinearLayout llValueHeaderView = ViewBindings.findChildViewById(rootView, id);
      if (llValueHeaderView == null) {
        break missingId;
      }

      id = R.id.rightIconPadding;
      // Unlike the other lookups, this one is typed as plain View, so only absence can make it fail.
      View rightIconPadding = ViewBindings.findChildViewById(rootView, id);
      if (rightIconPadding == null) {
        break missingId;
      }

      id = R.id.sublayout;
      LinearLayout sublayout = ViewBindings.findChildViewById(rootView, id);
      if (sublayout == null) {
        break missingId;
      }

      id = R.id.tvHeaderAttributeName;
      FFTMTextView tvHeaderAttributeName = ViewBindings.findChildViewById(rootView, id);
      if (tvHeaderAttributeName == null) {
        break missingId;
      }

      id = R.id.tvResultsMessage;
      FFTMTextView tvResultsMessage = ViewBindings.findChildViewById(rootView, id);
      if (tvResultsMessage == null) {
        break missingId;
      }

      // rootView is cast a second time here, so it and rootLayout end up as the same instance.
      return new AttributeValueSearchHeaderViewBinding((LinearLayout) rootView, rootLayout,
          btnAttributeValueCancel, btnResultsViewAll, etAttributeValueSearch,
          ivAttributeValueSearchIcon, llResultsMessageView, llValueHeaderView, rightIconPadding,
          sublayout, tvHeaderAttributeName, tvResultsMessage);
    }
    // getResourceName turns the integer ID into a package-qualified name ending in, for example,
    // id/sublayout, so the message names the view. If the ID itself is unknown, it throws
    // Resources.NotFoundException.
    String missingId = rootView.getResources().getResourceName(id);
    // Lookups stop at the first absent view. If a layout lacks several views, only the earliest in
    // this order is reported, so btnResultsViewAll is reported ahead of sublayout.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
