/*
 * Binds a list-row layout that shows a date header: an inner header layout and its label. inflate
 * builds R.layout.date_header_list_item and bind looks up both views by id. bind throws, naming
 * the missing id, if either is absent. The root must be a LinearLayout.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.bradero.connext.common.view.FFTMTextView;
import com.fujifilmusa.medical.connext.R;

import androidx.viewbinding.ViewBindings;

public final class DateHeaderListItemBinding {
  /**
   * Root LinearLayout, returned by getRoot. headerLayout is found by a separate descendant lookup,
   * so the two fields refer to different views.
   */
  private final LinearLayout rootView;

  public final LinearLayout headerLayout;

  public final FFTMTextView headerLabelText;

  private DateHeaderListItemBinding(LinearLayout rootView,
      LinearLayout headerLayout, FFTMTextView headerLabelText) {
    this.rootView = rootView;
    this.headerLayout = headerLayout;
    this.headerLabelText = headerLabelText;
  }

  public LinearLayout getRoot() {
    return rootView;
  }

  public static DateHeaderListItemBinding inflate(LayoutInflater inflater,
      ViewGroup parent, boolean attachToParent) {
    // Inflates without attaching so the returned view is the row's own root, then adds it only on
    // request.
    View root = inflater.inflate(R.layout.date_header_list_item, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Checks dateListItemHeader first, then dateListItemHeaderLabel. If both are missing, the
   * exception names dateListItemHeader.
   */
  public static DateHeaderListItemBinding bind(View rootView) {
    int id;
    missingId: {
      id = R.id.dateListItemHeader;
      LinearLayout headerLayout = ViewBindings.findChildViewById(rootView, id);
      if (headerLayout == null) {
        break missingId;
      }

      id = R.id.dateListItemHeaderLabel;
      FFTMTextView headerLabelText = ViewBindings.findChildViewById(rootView, id);
      if (headerLabelText == null) {
        break missingId;
      }

      return new DateHeaderListItemBinding((LinearLayout) rootView, headerLayout, headerLabelText);
    }
    // Turns the id left in id after the break into its resource name for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
