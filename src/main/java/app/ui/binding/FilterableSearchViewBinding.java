/*
 * Binds the filterable search bar layout. Its LinearLayout root holds an Iconify IconButton, an
 * AppCompatButton and a ClearableEditText. Only the three-argument inflate exists, so callers
 * always pass a parent, which may be null, and choose whether to attach. bind then finds the
 * children in order, throws a NullPointerException naming the first absent one, and casts the root
 * last.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatButton;

import com.bradero.connext.common.view.ClearableEditText;
import com.fujifilmusa.medical.connext.R;
import com.joanzapata.iconify.widget.IconButton;

import androidx.viewbinding.ViewBindings;

public final class FilterableSearchViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final IconButton btnScanBarcode;

  @NonNull
  public final AppCompatButton btnSmartSearchCancel;

  @NonNull
  public final ClearableEditText etSmartSearchEditable;

  private FilterableSearchViewBinding(@NonNull LinearLayout rootView,
      @NonNull IconButton btnScanBarcode, @NonNull AppCompatButton btnSmartSearchCancel,
      @NonNull ClearableEditText etSmartSearchEditable) {
    this.rootView = rootView;
    this.btnScanBarcode = btnScanBarcode;
    this.btnSmartSearchCancel = btnSmartSearchCancel;
    this.etSmartSearchEditable = etSmartSearchEditable;
  }

  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FilterableSearchViewBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.filterable_search_view, parent, false);
    // The attaching happens here, not in the inflater. If attachToParent is true, parent must be
    // non-null.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FilterableSearchViewBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.btnScanBarcode;
      // The generic lookup casts the result to IconButton. A view with this ID but another class
      // throws ClassCastException, not the missing-view NullPointerException.
      IconButton btnScanBarcode = ViewBindings.findChildViewById(rootView, id);
      if (btnScanBarcode == null) {
        break missingId;
      }

      id = R.id.btnSmartSearchCancel;
      AppCompatButton btnSmartSearchCancel = ViewBindings.findChildViewById(rootView, id);
      if (btnSmartSearchCancel == null) {
        break missingId;
      }

      id = R.id.etSmartSearchEditable;
      ClearableEditText etSmartSearchEditable = ViewBindings.findChildViewById(rootView, id);
      if (etSmartSearchEditable == null) {
        break missingId;
      }

      return new FilterableSearchViewBinding((LinearLayout) rootView, btnScanBarcode,
          btnSmartSearchCancel, etSmartSearchEditable);
    }
    // For example, if only etSmartSearchEditable is absent, the first two lookups succeed and id
    // is left at R.id.etSmartSearchEditable. The message then ends with that name.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
