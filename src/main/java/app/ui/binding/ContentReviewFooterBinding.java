/*
 * Binds the views of the content review footer layout to typed fields, either by inflating that
 * layout or by wrapping a view tree that already exists. inflate builds the tree and passes its
 * root to bind, which looks up six child views by ID in a fixed order and stops at the first it
 * cannot find. That failure is reported as a NullPointerException carrying the missing ID's
 * resource name. The root must be a LinearLayout, and because no root accessor exists,
 * contentLayout is the public way to reach it.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.viewbinding.ViewBindings;

import com.bradero.connext.common.view.FFTMTextView;
import com.fujifilmusa.medical.connext.R;

public final class ContentReviewFooterBinding {
  private final LinearLayout rootView;

  public final ImageButton annotateImageButton;

  public final ImageButton deleteButton;

  public final ImageButton editButton;

  public final LinearLayout descriptionLayout;

  /**
   * The same object as the root view: bind casts the root to get it rather than looking it up by
   * ID.
   */
  public final LinearLayout contentLayout;

  public final ImageView editDescriptionIcon;

  public final FFTMTextView descriptionText;

  private ContentReviewFooterBinding(LinearLayout rootView, ImageButton annotateImageButton,
      ImageButton deleteButton, ImageButton editButton, LinearLayout descriptionLayout,
      LinearLayout contentLayout, ImageView editDescriptionIcon, FFTMTextView descriptionText) {
    this.rootView = rootView;
    this.annotateImageButton = annotateImageButton;
    this.deleteButton = deleteButton;
    this.editButton = editButton;
    this.descriptionLayout = descriptionLayout;
    this.contentLayout = contentLayout;
    this.editDescriptionIcon = editDescriptionIcon;
    this.descriptionText = descriptionText;
  }

  public static ContentReviewFooterBinding inflate(LayoutInflater inflater, ViewGroup parent,
      boolean attachToParent) {
    // Passing false keeps the inflater from attaching, while parent still supplies layout
    // parameters; attaching is done by hand below, so a true flag with a null parent fails at
    // addView.
    View root = inflater.inflate(R.layout.content_review_footer_view, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  public static ContentReviewFooterBinding bind(View rootView) {
    // Assigned before every lookup so that, after a break, it still holds the ID that was not
    // found and the throw below can name it.
    int id;
    missingId: {
      id = R.id.btnAnnotateImage;
      ImageButton annotateImageButton = ViewBindings.findChildViewById(rootView, id);
      if (annotateImageButton == null) {
        break missingId;
      }

      id = R.id.btnContentDelete;
      ImageButton deleteButton = ViewBindings.findChildViewById(rootView, id);
      if (deleteButton == null) {
        break missingId;
      }

      id = R.id.btnContentEdit;
      ImageButton editButton = ViewBindings.findChildViewById(rootView, id);
      if (editButton == null) {
        break missingId;
      }

      id = R.id.contentDescriptionLayout;
      LinearLayout descriptionLayout = ViewBindings.findChildViewById(rootView, id);
      if (descriptionLayout == null) {
        break missingId;
      }

      // The root is cast here, between lookups, so a root that is not a LinearLayout throws
      // ClassCastException only if the four lookups above found their views.
      LinearLayout contentLayout = (LinearLayout) rootView;

      id = R.id.ivEditContentDescription;
      ImageView editDescriptionIcon = ViewBindings.findChildViewById(rootView, id);
      if (editDescriptionIcon == null) {
        break missingId;
      }

      id = R.id.tvContentDescription;
      FFTMTextView descriptionText = ViewBindings.findChildViewById(rootView, id);
      if (descriptionText == null) {
        break missingId;
      }

      return new ContentReviewFooterBinding((LinearLayout) rootView, annotateImageButton,
          deleteButton, editButton, descriptionLayout, contentLayout, editDescriptionIcon,
          descriptionText);
    }
    // Reached only through a break; converts the numeric ID into its resource name so the message
    // says which view the layout lacks.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
