/*
 * Binds the folder details header layout. Its LinearLayout root holds cancel, create and import
 * ImageButtons, done and save Buttons, and a title FFTMTextView. inflate builds the tree and hands
 * it to bind. bind finds the six children in order and casts the root between the save button and
 * title lookups. The root is exposed only through the public rootLayout field, which is the same
 * object as the private rootView. Any absent child ends binding with a NullPointerException, and
 * no holder is returned.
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

import com.bradero.connext.common.view.FFTMTextView;
import com.fujifilmusa.medical.connext.R;

import androidx.viewbinding.ViewBindings;

public final class FolderDetailsHeaderViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ImageButton btnFolderDetailsCancel;

  @NonNull
  public final ImageButton btnFolderDetailsCreate;

  @NonNull
  public final Button btnFolderDetailsDone;

  @NonNull
  public final ImageButton btnFolderDetailsImport;

  @NonNull
  public final Button btnFolderDetailsSave;

  /**
   * This field is the root itself. bind fills it from the same View as rootView, so changing the
   * root type in the XML must change both casts.
   */
  @NonNull
  public final LinearLayout rootLayout;

  @NonNull
  public final FFTMTextView tvFolderDetailsTitle;

  private FolderDetailsHeaderViewBinding(@NonNull LinearLayout rootView,
      @NonNull ImageButton btnFolderDetailsCancel, @NonNull ImageButton btnFolderDetailsCreate,
      @NonNull Button btnFolderDetailsDone, @NonNull ImageButton btnFolderDetailsImport,
      @NonNull Button btnFolderDetailsSave, @NonNull LinearLayout rootLayout,
      @NonNull FFTMTextView tvFolderDetailsTitle) {
    this.rootView = rootView;
    this.btnFolderDetailsCancel = btnFolderDetailsCancel;
    this.btnFolderDetailsCreate = btnFolderDetailsCreate;
    this.btnFolderDetailsDone = btnFolderDetailsDone;
    this.btnFolderDetailsImport = btnFolderDetailsImport;
    this.btnFolderDetailsSave = btnFolderDetailsSave;
    this.rootLayout = rootLayout;
    this.tvFolderDetailsTitle = tvFolderDetailsTitle;
  }

  @NonNull
  public static FolderDetailsHeaderViewBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The view is not attached during inflation. Inflating with attach set to true and then
    // calling addView would add it to parent twice.
    View root = inflater.inflate(R.layout.folder_details_header_view, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FolderDetailsHeaderViewBinding bind(@NonNull View rootView) {
    // id records the lookup in progress, so every break leaves it naming the view that was absent.
    int id;
    missingId: {
      id = R.id.btnFolderDetailsCancel;
      ImageButton btnFolderDetailsCancel = ViewBindings.findChildViewById(rootView, id);
      if (btnFolderDetailsCancel == null) {
        break missingId;
      }

      id = R.id.btnFolderDetailsCreate;
      ImageButton btnFolderDetailsCreate = ViewBindings.findChildViewById(rootView, id);
      if (btnFolderDetailsCreate == null) {
        break missingId;
      }

      id = R.id.btnFolderDetailsDone;
      // Done and save are typed Button, while cancel, create and import are ImageButton. Swapping
      // a widget type in the XML needs a matching change here, or the cast throws
      // ClassCastException.
      Button btnFolderDetailsDone = ViewBindings.findChildViewById(rootView, id);
      if (btnFolderDetailsDone == null) {
        break missingId;
      }

      id = R.id.btnFolderDetailsImport;
      ImageButton btnFolderDetailsImport = ViewBindings.findChildViewById(rootView, id);
      if (btnFolderDetailsImport == null) {
        break missingId;
      }

      id = R.id.btnFolderDetailsSave;
      Button btnFolderDetailsSave = ViewBindings.findChildViewById(rootView, id);
      if (btnFolderDetailsSave == null) {
        break missingId;
      }

      // The cast comes after five successful lookups. A wrong root type only shows up once those
      // buttons exist, and it is caught before the title is checked.
      LinearLayout rootLayout = (LinearLayout) rootView;

      id = R.id.tvFolderDetailsTitle;
      FFTMTextView tvFolderDetailsTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvFolderDetailsTitle == null) {
        break missingId;
      }

      // The argument order must match the private constructor. rootLayout sits between the save
      // button and the title, mirroring the order of the fields.
      return new FolderDetailsHeaderViewBinding((LinearLayout) rootView, btnFolderDetailsCancel,
          btnFolderDetailsCreate, btnFolderDetailsDone, btnFolderDetailsImport,
          btnFolderDetailsSave, rootLayout, tvFolderDetailsTitle);
    }
    String missingId = rootView.getResources().getResourceName(id);
    // Example: if only tvFolderDetailsTitle is missing, the five buttons resolve, the cast
    // succeeds, and id stays at R.id.tvFolderDetailsTitle. The message then ends with that name.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
