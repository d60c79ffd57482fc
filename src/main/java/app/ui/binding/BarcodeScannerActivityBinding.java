/*
 * Binds the barcode scanner layout. Its FFTMLayout root holds a camera PreviewView, a
 * BarcodeScanMaskingView overlay and a Toolbar. inflate builds the tree and passes it to bind.
 * bind looks up the three children in that order and throws a NullPointerException naming the
 * first one that is absent. After that it casts the root and stores every view in final fields.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.camera.view.PreviewView;

import com.bradero.connext.barcode.BarcodeScanMaskingView;
import com.bradero.connext.common.view.FFTMLayout;
import com.fujifilmusa.medical.connext.R;

import androidx.viewbinding.ViewBindings;

public final class BarcodeScannerActivityBinding {
  @NonNull
  private final FFTMLayout rootView;

  @NonNull
  public final PreviewView barcodePreview;

  @NonNull
  public final BarcodeScanMaskingView inverseShadingView;

  @NonNull
  public final Toolbar toolbar;

  private BarcodeScannerActivityBinding(@NonNull FFTMLayout rootView,
      @NonNull PreviewView barcodePreview, @NonNull BarcodeScanMaskingView inverseShadingView,
      @NonNull Toolbar toolbar) {
    this.rootView = rootView;
    this.barcodePreview = barcodePreview;
    this.inverseShadingView = inverseShadingView;
    this.toolbar = toolbar;
  }

  @NonNull
  public FFTMLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static BarcodeScannerActivityBinding inflate(@NonNull LayoutInflater inflater) {
    // This is the same as inflating with a null parent and no attachment. With no parent, the root
    // element's layout attributes have nothing to build LayoutParams from.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static BarcodeScannerActivityBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.barcode_scanner_activity, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static BarcodeScannerActivityBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      // The resource ID is the snake_case name barcode_preview, while the field is barcodePreview.
      // Renaming the ID in the XML means changing this constant too.
      id = R.id.barcode_preview;
      PreviewView barcodePreview = ViewBindings.findChildViewById(rootView, id);
      if (barcodePreview == null) {
        break missingId;
      }

      id = R.id.inverseShadingView;
      BarcodeScanMaskingView inverseShadingView = ViewBindings.findChildViewById(rootView, id);
      if (inverseShadingView == null) {
        break missingId;
      }

      id = R.id.toolbar;
      Toolbar toolbar = ViewBindings.findChildViewById(rootView, id);
      if (toolbar == null) {
        break missingId;
      }

      // The root is cast only after all three children are found. A wrong root type therefore
      // shows up as ClassCastException only for a layout that is otherwise complete.
      return new BarcodeScannerActivityBinding((FFTMLayout) rootView, barcodePreview,
          inverseShadingView, toolbar);
    }
    // At this point id holds whichever of the three lookups failed, so the message names exactly
    // one view.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
