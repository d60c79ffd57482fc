/*
 * Binds the body-map header layout: the cancel button and title text, plus the root
 * RelativeLayout, which is held twice, as root and as rootLayout. bind finds the two children by
 * id and throws, naming the missing id, if either is absent.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RelativeLayout;

import androidx.viewbinding.ViewBindings;

import com.bradero.connext.common.view.FFTMTextView;
import com.fujifilmusa.medical.connext.R;

public final class BodyMapHeaderViewBinding {
  private final RelativeLayout root;

  public final RelativeLayout rootLayout;

  public final Button cancelButton;

  public final FFTMTextView titleText;

  private BodyMapHeaderViewBinding(RelativeLayout root,
      RelativeLayout rootLayout, Button cancelButton,
      FFTMTextView titleText) {
    this.root = root;
    this.rootLayout = rootLayout;
    this.cancelButton = cancelButton;
    this.titleText = titleText;
  }

  public static BodyMapHeaderViewBinding inflate(LayoutInflater inflater,
      ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.body_map_header_view, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  public static BodyMapHeaderViewBinding bind(View rootView) {
    int id;
    missingId: {
      // The root is taken by a cast rather than a lookup, so it can never be reported as missing
      // and does not change id. A root of another type fails here with ClassCastException.
      RelativeLayout rootLayout = (RelativeLayout) rootView;

      id = R.id.btnBodyMapCancel;
      Button cancelButton = ViewBindings.findChildViewById(rootView, id);
      if (cancelButton == null) {
        break missingId;
      }

      id = R.id.tvBodyMapTitle;
      FFTMTextView titleText = ViewBindings.findChildViewById(rootView, id);
      if (titleText == null) {
        break missingId;
      }

      return new BodyMapHeaderViewBinding((RelativeLayout) rootView, rootLayout, cancelButton,
          titleText);
    }
    // Reached only through a break, when id holds the last id tried. For example, if the cancel
    // button is found but the title is not, this resolves R.id.tvBodyMapTitle.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
