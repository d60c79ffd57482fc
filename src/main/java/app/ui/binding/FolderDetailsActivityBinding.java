/*
 * Binds the folder details layout: an FFTMLayout root holding two FrameLayouts and a
 * RelativeLayout. bind casts the root first, then finds the three children in order. It stores the
 * root both privately for getRoot and publicly as rootLayout. The first absent child stops binding
 * with a NullPointerException that names it.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.bradero.connext.common.view.FFTMLayout;
import com.fujifilmusa.medical.connext.R;

import androidx.viewbinding.ViewBindings;

public final class FolderDetailsActivityBinding {
  @NonNull
  private final FFTMLayout rootView;

  @NonNull
  public final FFTMLayout rootLayout;

  @NonNull
  public final FrameLayout layoutFolderDetails;

  @NonNull
  public final FrameLayout layoutValueFragment;

  @NonNull
  public final RelativeLayout splitScreenEmptyViewLayout;

  private FolderDetailsActivityBinding(@NonNull FFTMLayout rootView,
      @NonNull FFTMLayout rootLayout, @NonNull FrameLayout layoutFolderDetails,
      @NonNull FrameLayout layoutValueFragment,
      @NonNull RelativeLayout splitScreenEmptyViewLayout) {
    this.rootView = rootView;
    this.rootLayout = rootLayout;
    this.layoutFolderDetails = layoutFolderDetails;
    this.layoutValueFragment = layoutValueFragment;
    this.splitScreenEmptyViewLayout = splitScreenEmptyViewLayout;
  }

  @NonNull
  public FFTMLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FolderDetailsActivityBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FolderDetailsActivityBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.folder_details_activity, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FolderDetailsActivityBinding bind(@NonNull View rootView) {
    // The cast comes before the lookups. A wrong root type fails with ClassCastException before
    // any ID is checked, even when every child is present.
    FFTMLayout rootLayout = (FFTMLayout) rootView;

    int id;
    missingId: {
      // Snake_case resource names map to camelCase fields here, so layout_folder_details becomes
      // layoutFolderDetails. Renaming the ID in the XML means updating this constant.
      id = R.id.layout_folder_details;
      FrameLayout layoutFolderDetails = ViewBindings.findChildViewById(rootView, id);
      if (layoutFolderDetails == null) {
        break missingId;
      }

      id = R.id.layout_value_fragment;
      FrameLayout layoutValueFragment = ViewBindings.findChildViewById(rootView, id);
      if (layoutValueFragment == null) {
        break missingId;
      }

      id = R.id.splitScreenEmptyViewLayout;
      RelativeLayout splitScreenEmptyViewLayout = ViewBindings.findChildViewById(rootView, id);
      if (splitScreenEmptyViewLayout == null) {
        break missingId;
      }

      // rootView and rootLayout both receive the same FFTMLayout instance.
      return new FolderDetailsActivityBinding((FFTMLayout) rootView, rootLayout,
          layoutFolderDetails, layoutValueFragment, splitScreenEmptyViewLayout);
    }
    // If several children are missing, only the first in lookup order is named:
    // layout_folder_details, then layout_value_fragment, then splitScreenEmptyViewLayout.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
