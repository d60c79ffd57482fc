/*
 * Binds a title-bar layout: a scan-barcode icon button, a button layout and an icon title text
 * inside a RelativeLayout root. inflate builds R.layout.title_bar_enhanced_view and bind looks up
 * the three views in order. bind throws, naming the first id not found, if any is missing. The
 * button and title views are IconButton and IconTextView types from the iconify widget package.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.fujifilmusa.medical.connext.R;
import com.joanzapata.iconify.widget.IconButton;
import com.joanzapata.iconify.widget.IconTextView;

import androidx.viewbinding.ViewBindings;

public final class TitleBarEnhancedBinding {
  /**
   * The RelativeLayout root that bind received, stored by the constructor.
   */
  private final RelativeLayout rootView;

  public final IconButton scanBarcodeButton;

  public final LinearLayout buttonLayout;

  public final IconTextView titleText;

  private TitleBarEnhancedBinding(RelativeLayout rootView,
      IconButton scanBarcodeButton, LinearLayout buttonLayout,
      IconTextView titleText) {
    this.rootView = rootView;
    this.scanBarcodeButton = scanBarcodeButton;
    this.buttonLayout = buttonLayout;
    this.titleText = titleText;
  }

  public static TitleBarEnhancedBinding inflate(LayoutInflater inflater,
      ViewGroup parent, boolean attachToParent) {
    // Inflating with attachToRoot false keeps the returned view as the title bar's root; attaching
    // is done separately by addView.
    View root = inflater.inflate(R.layout.title_bar_enhanced_view, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Lookups run scan button, button layout, title text. If both btnScanBarcode and tvTitleView are
   * absent, the message names btnScanBarcode, the first one checked.
   */
  public static TitleBarEnhancedBinding bind(View rootView) {
    int id;
    missingId: {
      id = R.id.btnScanBarcode;
      IconButton scanBarcodeButton = ViewBindings.findChildViewById(rootView, id);
      if (scanBarcodeButton == null) {
        break missingId;
      }

      id = R.id.llButtonLayout;
      LinearLayout buttonLayout = ViewBindings.findChildViewById(rootView, id);
      if (buttonLayout == null) {
        break missingId;
      }

      id = R.id.tvTitleView;
      IconTextView titleText = ViewBindings.findChildViewById(rootView, id);
      if (titleText == null) {
        break missingId;
      }

      // Reached only with all three views found. A root other than RelativeLayout fails at this
      // cast.
      return new TitleBarEnhancedBinding((RelativeLayout) rootView, scanBarcodeButton, buttonLayout,
          titleText);
    }
    // Converts the failing id into its resource name for the exception message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
