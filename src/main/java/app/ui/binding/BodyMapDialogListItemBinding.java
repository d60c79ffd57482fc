/*
 * Wraps the three views of one body-map dialog list row. inflate builds the row from its layout
 * and hands the root to bind, which finds the spacer, the more-selection button and the text view
 * by id and keeps them in final fields. A row missing any of them makes bind throw an exception
 * naming that id, so a binding that is returned never holds a null view.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.viewbinding.ViewBindings;

import com.fujifilmusa.medical.connext.R;

public final class BodyMapDialogListItemBinding {
  private final FrameLayout root;

  public final View bodyMapRowSpacerView;

  public final ImageButton moreSelectionButton;

  public final TextView listItemText;

  private BodyMapDialogListItemBinding(FrameLayout root,
      View bodyMapRowSpacerView, ImageButton moreSelectionButton,
      TextView listItemText) {
    this.root = root;
    this.bodyMapRowSpacerView = bodyMapRowSpacerView;
    this.moreSelectionButton = moreSelectionButton;
    this.listItemText = listItemText;
  }

  public FrameLayout getRoot() {
    return root;
  }

  public static BodyMapDialogListItemBinding inflate(LayoutInflater inflater,
      ViewGroup parent, boolean attachToParent) {
    // Inflating with attachToParent false returns the row root itself, which bind needs, while
    // parent still supplies layout params; attaching is then done by hand, which needs a non-null
    // parent.
    View root = inflater.inflate(R.layout.body_map_dialog_list_item, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  public static BodyMapDialogListItemBinding bind(View rootView) {
    int id;
    // Each lookup sets id before searching, so a break leaves id on the view that was not found.
    // For example, if the spacer and button are present but the text view is not, the message
    // names tvBodyMapDialogListItem.
    missingId: {
      id = R.id.bodyMapRowSpacerView;
      View bodyMapRowSpacerView = ViewBindings.findChildViewById(rootView, id);
      if (bodyMapRowSpacerView == null) {
        break missingId;
      }

      id = R.id.btnBodyMapMoreSelection;
      ImageButton moreSelectionButton = ViewBindings.findChildViewById(rootView, id);
      if (moreSelectionButton == null) {
        break missingId;
      }

      id = R.id.tvBodyMapDialogListItem;
      TextView listItemText = ViewBindings.findChildViewById(rootView, id);
      if (listItemText == null) {
        break missingId;
      }

      return new BodyMapDialogListItemBinding((FrameLayout) rootView, bodyMapRowSpacerView,
          moreSelectionButton, listItemText);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
