/*
 * Binds the content-description edit dialog layout. inflate builds the view tree, and bind looks
 * up its one required text field by id and wraps it with the root LinearLayout. bind throws when
 * that field is missing, so a returned holder always has both views.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBindings;

import com.bradero.connext.common.view.FFTMEditText;
import com.fujifilmusa.medical.connext.R;

public final class DialogEditContentDescriptionBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final FFTMEditText etContentDescription;

  /**
   * Refers to the same LinearLayout as the private root view, because bind fills both from one
   * cast.
   */
  @NonNull
  public final LinearLayout getRoot;

  private DialogEditContentDescriptionBinding(@NonNull LinearLayout rootView,
      @NonNull FFTMEditText etContentDescription, @NonNull LinearLayout getRoot) {
    this.rootView = rootView;
    this.etContentDescription = etContentDescription;
    this.getRoot = getRoot;
  }

  @NonNull
  public static DialogEditContentDescriptionBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.dialog_edit_content_description, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogEditContentDescriptionBinding bind(@NonNull View rootView) {
    // A missing view breaks out with its id for the error below.
    int id;
    missingId: {
      id = R.id.etContentDescription;
      FFTMEditText etContentDescription = ViewBindings.findChildViewById(rootView, id);
      if (etContentDescription == null) {
        break missingId;
      }

      // The root itself is exposed under this name, so it is cast rather than looked up by id. A
      // root that is not a LinearLayout fails here with ClassCastException.
      LinearLayout getRoot = (LinearLayout) rootView;

      return new DialogEditContentDescriptionBinding((LinearLayout) rootView,
          etContentDescription, getRoot);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
