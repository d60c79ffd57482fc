/*
 * Binds the folder details fragment layout: a LinearLayout root holding a FolderDetailsHeaderView
 * and a FolderDetailsRecyclerView. bind looks up the header, casts the root, then looks up the
 * list. A missing header is therefore reported before the root type is checked, and the root type
 * is checked before the list. getRoot and the public rootLayout field return the same object.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.bradero.connext.encounter.FolderDetailsHeaderView;
import com.bradero.connext.encounter.FolderDetailsRecyclerView;
import com.fujifilmusa.medical.connext.R;

import androidx.viewbinding.ViewBindings;

public final class FolderDetailsFragmentBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final FolderDetailsHeaderView folderDetailsHeaderView;

  @NonNull
  public final LinearLayout rootLayout;

  @NonNull
  public final FolderDetailsRecyclerView folderDetailsRecyclerView;

  private FolderDetailsFragmentBinding(@NonNull LinearLayout rootView,
      @NonNull FolderDetailsHeaderView folderDetailsHeaderView, @NonNull LinearLayout rootLayout,
      @NonNull FolderDetailsRecyclerView folderDetailsRecyclerView) {
    this.rootView = rootView;
    this.folderDetailsHeaderView = folderDetailsHeaderView;
    this.rootLayout = rootLayout;
    this.folderDetailsRecyclerView = folderDetailsRecyclerView;
  }

  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FolderDetailsFragmentBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Only the three-argument form exists, so callers always pass a parent, which may be null, and
    // decide whether to attach.
    View root = inflater.inflate(R.layout.folder_details_fragment, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FolderDetailsFragmentBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.folderDetailsHeaderView;
      FolderDetailsHeaderView folderDetailsHeaderView = ViewBindings.findChildViewById(rootView, id);
      if (folderDetailsHeaderView == null) {
        break missingId;
      }

      // This cast sits between the two lookups. If the root is not a LinearLayout and the header
      // is present, it throws ClassCastException before the recycler view is checked.
      LinearLayout rootLayout = (LinearLayout) rootView;

      id = R.id.folderDetailsRecyclerView;
      // Custom view types are matched by cast, so the view with this ID must be a
      // FolderDetailsRecyclerView or a subclass of it.
      FolderDetailsRecyclerView folderDetailsRecyclerView = ViewBindings.findChildViewById(rootView, id);
      if (folderDetailsRecyclerView == null) {
        break missingId;
      }

      return new FolderDetailsFragmentBinding((LinearLayout) rootView, folderDetailsHeaderView,
          rootLayout, folderDetailsRecyclerView);
    }
    // id still holds whichever lookup broke out, the header or the recycler view, so the message
    // names that one.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
