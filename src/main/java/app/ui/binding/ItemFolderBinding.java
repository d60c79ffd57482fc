/*
 * Maps one item_folder row onto typed fields. inflate creates the row, adds it to parent only if
 * asked, and passes its root to bind. bind looks up nine child views by id and builds the binding
 * only when every one is present. The lookup order decides which id the exception names when
 * several are absent, since only the first null is reported: warning button, then five icons, then
 * warning panel, description and title. The fields are final references into that one row, so a
 * binding stays tied to the row it was bound from.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.viewbinding.ViewBindings;

import com.bradero.connext.common.view.FFTMTextView;
import com.fujifilmusa.medical.connext.R;

/**
 * Views of item_folder, one folder row of the encounter screen.
 */
public final class ItemFolderBinding {
  /**
   * Exposed through getRoot. bind casts rootView to LinearLayout only after all nine lookups
   * succeed.
   */
  private final LinearLayout rootView;

  public final Button warningButton;

  public final ImageView folderIcon;

  public final ImageView importIcon;

  public final ImageView newContentIcon;

  public final ImageView restrictedIcon;

  public final ImageView sensitiveIcon;

  public final LinearLayout warningPanel;

  public final FFTMTextView description;

  public final FFTMTextView title;

  private ItemFolderBinding(LinearLayout rootView, Button warningButton, ImageView folderIcon,
      ImageView importIcon, ImageView newContentIcon, ImageView restrictedIcon,
      ImageView sensitiveIcon, LinearLayout warningPanel, FFTMTextView description,
      FFTMTextView title) {
    this.rootView = rootView;
    this.warningButton = warningButton;
    this.folderIcon = folderIcon;
    this.importIcon = importIcon;
    this.newContentIcon = newContentIcon;
    this.restrictedIcon = restrictedIcon;
    this.sensitiveIcon = sensitiveIcon;
    this.warningPanel = warningPanel;
    this.description = description;
    this.title = title;
  }

  public LinearLayout getRoot() {
    return rootView;
  }

  /**
   * parent may be null only when attachToParent is false. When given, it supplies layout params
   * for the row's root even if the row is not attached to it.
   */
  public static ItemFolderBinding inflate(LayoutInflater inflater, ViewGroup parent,
      boolean attachToParent) {
    // Inflated detached so bind gets this layout's root; it is attached only on request,
    // which then needs a non-null parent.
    View root = inflater.inflate(R.layout.item_folder, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Accepts any view that contains these ids, so an already inflated row can be bound without
   * creating a new tree. Each found view must match its declared class, or the assignment throws
   * ClassCastException.
   */
  public static ItemFolderBinding bind(View rootView) {
    int id;
    // Lookups stop at the first missing view; id then still names it for the exception.
    missingId: {
      id = R.id.btnFolderWarningShow;
      Button warningButton = ViewBindings.findChildViewById(rootView, id);
      if (warningButton == null) {
        break missingId;
      }

      id = R.id.ivFolderIcon;
      ImageView folderIcon = ViewBindings.findChildViewById(rootView, id);
      if (folderIcon == null) {
        break missingId;
      }

      id = R.id.ivFolderImport;
      ImageView importIcon = ViewBindings.findChildViewById(rootView, id);
      if (importIcon == null) {
        break missingId;
      }

      id = R.id.ivFolderNewContent;
      ImageView newContentIcon = ViewBindings.findChildViewById(rootView, id);
      if (newContentIcon == null) {
        break missingId;
      }

      id = R.id.ivFolderRestrictedIcon;
      ImageView restrictedIcon = ViewBindings.findChildViewById(rootView, id);
      if (restrictedIcon == null) {
        break missingId;
      }

      id = R.id.ivFolderSensitiveIcon;
      ImageView sensitiveIcon = ViewBindings.findChildViewById(rootView, id);
      if (sensitiveIcon == null) {
        break missingId;
      }

      id = R.id.llFolderWarningPanel;
      LinearLayout warningPanel = ViewBindings.findChildViewById(rootView, id);
      if (warningPanel == null) {
        break missingId;
      }

      id = R.id.tvFolderDescription;
      FFTMTextView description = ViewBindings.findChildViewById(rootView, id);
      if (description == null) {
        break missingId;
      }

      id = R.id.tvFolderTitle;
      FFTMTextView title = ViewBindings.findChildViewById(rootView, id);
      if (title == null) {
        break missingId;
      }

      // The root cast comes after every lookup, so a missing child is reported before a root of
      // the wrong type.
      return new ItemFolderBinding((LinearLayout) rootView, warningButton, folderIcon, importIcon,
          newContentIcon, restrictedIcon, sensitiveIcon, warningPanel, description, title);
    }
    // Only reached by a break. For example, if ivFolderImport is absent, warningButton and
    // folderIcon were found and the six later lookups never ran, so the message names
    // ivFolderImport.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
