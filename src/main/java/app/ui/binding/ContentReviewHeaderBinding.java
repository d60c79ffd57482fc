/*
 * Binds the content review header layout, a LinearLayout root holding a close button, a create
 * button and a patient name text. bind looks up the three children by ID, stops at the first one
 * not found, and throws a NullPointerException with that ID's resource name; inflate builds the
 * tree and delegates to bind.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import androidx.viewbinding.ViewBindings;

import com.bradero.connext.common.view.FFTMTextView;
import com.fujifilmusa.medical.connext.R;

public final class ContentReviewHeaderBinding {
  private final LinearLayout rootView;

  public final Button closeButton;

  public final ImageButton createButton;

  public final LinearLayout contentLayout;

  public final FFTMTextView patientNameText;

  private ContentReviewHeaderBinding(LinearLayout rootView, Button closeButton,
      ImageButton createButton, LinearLayout contentLayout, FFTMTextView patientNameText) {
    this.rootView = rootView;
    this.closeButton = closeButton;
    this.createButton = createButton;
    this.contentLayout = contentLayout;
    this.patientNameText = patientNameText;
  }

  public static ContentReviewHeaderBinding inflate(LayoutInflater inflater, ViewGroup parent,
      boolean attachToParent) {
    // Inflates without attaching so parent only shapes the layout parameters; a true
    // attachToParent adds the view afterwards and needs a non-null parent.
    View root = inflater.inflate(R.layout.content_review_header_view, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  public static ContentReviewHeaderBinding bind(View rootView) {
    // Updated before each lookup so the failure path below knows which ID was not found.
    int id;
    missingId: {
      id = R.id.btnContentClose;
      Button closeButton = ViewBindings.findChildViewById(rootView, id);
      if (closeButton == null) {
        break missingId;
      }

      id = R.id.btnContentCreate;
      ImageButton createButton = ViewBindings.findChildViewById(rootView, id);
      if (createButton == null) {
        break missingId;
      }

      // The root doubles as contentLayout; this cast runs after the two button lookups, so a
      // missing button is reported before a root of the wrong type throws ClassCastException.
      LinearLayout contentLayout = (LinearLayout) rootView;

      id = R.id.tvContentPatientName;
      FFTMTextView patientNameText = ViewBindings.findChildViewById(rootView, id);
      if (patientNameText == null) {
        break missingId;
      }

      return new ContentReviewHeaderBinding((LinearLayout) rootView, closeButton, createButton,
          contentLayout, patientNameText);
    }
    // Reached only by break; the numeric ID becomes its resource name for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
