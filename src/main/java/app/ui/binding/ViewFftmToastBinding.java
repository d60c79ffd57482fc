/*
 * Binds the toast view layout: an icon, a message, a description line and an inner RelativeLayout
 * sit under a root RelativeLayout that is also exposed as toastRoot. inflate builds the tree from
 * its resource and passes the top view to bind. bind finds the four children by id and builds the
 * holder only when all of them exist.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBindings;

import com.bradero.connext.common.view.FFTMTextView;
import com.fujifilmusa.medical.connext.R;

public final class ViewFftmToastBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final ImageView ivToastIcon;

  /**
   * Same object as the private root view; rlToastViewDialog, by contrast, is a separate child
   * found by id.
   */
  @NonNull
  public final RelativeLayout toastRoot;

  @NonNull
  public final RelativeLayout rlToastViewDialog;

  @NonNull
  public final FFTMTextView tvToastMessage;

  @NonNull
  public final FFTMTextView tvToastMessageDescription;

  private ViewFftmToastBinding(@NonNull RelativeLayout rootView, @NonNull ImageView ivToastIcon,
      @NonNull RelativeLayout toastRoot, @NonNull RelativeLayout rlToastViewDialog,
      @NonNull FFTMTextView tvToastMessage, @NonNull FFTMTextView tvToastMessageDescription) {
    this.rootView = rootView;
    this.ivToastIcon = ivToastIcon;
    this.toastRoot = toastRoot;
    this.rlToastViewDialog = rlToastViewDialog;
    this.tvToastMessage = tvToastMessage;
    this.tvToastMessageDescription = tvToastMessageDescription;
  }

  @NonNull
  public static ViewFftmToastBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.view_fftm_toast, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ViewFftmToastBinding bind(@NonNull View rootView) {
    // A missing view breaks out with its id for the error below.
    int id;
    missingId: {
      id = R.id.ivToastIcon;
      ImageView ivToastIcon = ViewBindings.findChildViewById(rootView, id);
      if (ivToastIcon == null) {
        break missingId;
      }

      // The root is cast between lookups. The cast does not touch id, and a root of another type
      // throws ClassCastException here after the icon has been found.
      RelativeLayout toastRoot = (RelativeLayout) rootView;

      id = R.id.rlToastViewDialog;
      RelativeLayout rlToastViewDialog = ViewBindings.findChildViewById(rootView, id);
      if (rlToastViewDialog == null) {
        break missingId;
      }

      id = R.id.tvToastMessage;
      FFTMTextView tvToastMessage = ViewBindings.findChildViewById(rootView, id);
      if (tvToastMessage == null) {
        break missingId;
      }

      id = R.id.tvToastMessageDescription;
      FFTMTextView tvToastMessageDescription = ViewBindings.findChildViewById(rootView, id);
      if (tvToastMessageDescription == null) {
        break missingId;
      }

      return new ViewFftmToastBinding((RelativeLayout) rootView, ivToastIcon, toastRoot,
          rlToastViewDialog, tvToastMessage, tvToastMessageDescription);
    }
    // The lookup order is icon, inner layout, message, description, and the first absent view in
    // that order is named. For example, a layout with no description view gives a message ending
    // in id/tvToastMessageDescription.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
