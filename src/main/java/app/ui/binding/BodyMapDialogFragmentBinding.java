/*
 * Binds the body map dialog layout: a LinearLayout root holding a RecyclerView, a back ImageButton
 * and a title TextView. inflate builds the tree and hands it to bind. bind finds the three
 * children in that order and stops at the first absent one, raising a NullPointerException with
 * its resource name. It casts the root only after all three are found.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import com.fujifilmusa.medical.connext.R;

import androidx.viewbinding.ViewBindings;

public final class BodyMapDialogFragmentBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final RecyclerView bodyMapDialogRecyclerView;

  @NonNull
  public final ImageButton btnBodyMapDialogBack;

  @NonNull
  public final TextView tvBodyMapDialogTitle;

  private BodyMapDialogFragmentBinding(@NonNull LinearLayout rootView,
      @NonNull RecyclerView bodyMapDialogRecyclerView, @NonNull ImageButton btnBodyMapDialogBack,
      @NonNull TextView tvBodyMapDialogTitle) {
    this.rootView = rootView;
    this.bodyMapDialogRecyclerView = bodyMapDialogRecyclerView;
    this.btnBodyMapDialogBack = btnBodyMapDialogBack;
    this.tvBodyMapDialogTitle = tvBodyMapDialogTitle;
  }

  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static BodyMapDialogFragmentBinding inflate(@NonNull LayoutInflater inflater) {
    // A shortcut for callers with no container: there is no parent for layout params and no
    // attachment.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static BodyMapDialogFragmentBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.body_map_dialog_fragment, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static BodyMapDialogFragmentBinding bind(@NonNull View rootView) {
    // Tracks the ID being resolved, so the error after the block can name it.
    int id;
    missingId: {
      id = R.id.bodyMapDialogRecyclerView;
      RecyclerView bodyMapDialogRecyclerView = ViewBindings.findChildViewById(rootView, id);
      if (bodyMapDialogRecyclerView == null) {
        break missingId;
      }

      id = R.id.btnBodyMapDialogBack;
      ImageButton btnBodyMapDialogBack = ViewBindings.findChildViewById(rootView, id);
      if (btnBodyMapDialogBack == null) {
        break missingId;
      }

      id = R.id.tvBodyMapDialogTitle;
      // The field is a plain TextView, so any TextView subclass with this ID passes the cast.
      TextView tvBodyMapDialogTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvBodyMapDialogTitle == null) {
        break missingId;
      }

      // A root that is not a LinearLayout fails here with ClassCastException, after all three
      // lookups have succeeded.
      return new BodyMapDialogFragmentBinding((LinearLayout) rootView, bodyMapDialogRecyclerView,
          btnBodyMapDialogBack, tvBodyMapDialogTitle);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
