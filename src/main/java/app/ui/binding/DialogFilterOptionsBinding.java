/*
 * Binds the filter-options dialog layout, which holds two filter checkboxes, a text filter field,
 * a spinner, a spacer and a title. inflate builds the tree from the layout resource and passes its
 * top view to bind. bind resolves the children by id in field order and stops at the first one
 * that is absent. The filterContainer field is the root LinearLayout itself, not a child, so it
 * and rootView name the same object.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.Space;
import android.widget.Spinner;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBindings;

import com.bradero.connext.common.view.ClearableEditText;
import com.bradero.connext.common.view.FFTMTextView;
import com.fujifilmusa.medical.connext.R;

public final class DialogFilterOptionsBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final CheckBox cbAttendingPhysicianFilter;

  @NonNull
  public final CheckBox cbVisitReasonFilter;

  @NonNull
  public final ClearableEditText etVisitReasonFilter;

  @NonNull
  public final LinearLayout filterContainer;

  @NonNull
  public final Spinner spAttendingPhysicianFilter;

  @NonNull
  public final Space spaceBetweenFilterItems;

  @NonNull
  public final FFTMTextView tvFilterByTitle;

  private DialogFilterOptionsBinding(@NonNull LinearLayout rootView,
      @NonNull CheckBox cbAttendingPhysicianFilter, @NonNull CheckBox cbVisitReasonFilter,
      @NonNull ClearableEditText etVisitReasonFilter, @NonNull LinearLayout filterContainer,
      @NonNull Spinner spAttendingPhysicianFilter, @NonNull Space spaceBetweenFilterItems,
      @NonNull FFTMTextView tvFilterByTitle) {
    this.rootView = rootView;
    this.cbAttendingPhysicianFilter = cbAttendingPhysicianFilter;
    this.cbVisitReasonFilter = cbVisitReasonFilter;
    this.etVisitReasonFilter = etVisitReasonFilter;
    this.filterContainer = filterContainer;
    this.spAttendingPhysicianFilter = spAttendingPhysicianFilter;
    this.spaceBetweenFilterItems = spaceBetweenFilterItems;
    this.tvFilterByTitle = tvFilterByTitle;
  }

  @NonNull
  public static DialogFilterOptionsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is false so that inflate returns the inflated top view instead of the parent,
    // which is what bind must receive; the optional attach follows.
    View root = inflater.inflate(R.layout.dialog_filter_options, parent, false);
    // When attachToParent is true, parent must be non-null, because addView is called on it.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogFilterOptionsBinding bind(@NonNull View rootView) {
    // A missing view breaks out with its id for the error below.
    int id;
    // Lookups run in field order, and the first null jumps past the return to the error code, so
    // views later in the list are never searched.
    missingId: {
      id = R.id.cbAttendingPhysicianFilter;
      CheckBox cbAttendingPhysicianFilter = ViewBindings.findChildViewById(rootView, id);
      if (cbAttendingPhysicianFilter == null) {
        break missingId;
      }

      id = R.id.cbVisitReasonFilter;
      CheckBox cbVisitReasonFilter = ViewBindings.findChildViewById(rootView, id);
      if (cbVisitReasonFilter == null) {
        break missingId;
      }

      id = R.id.etVisitReasonFilter;
      ClearableEditText etVisitReasonFilter = ViewBindings.findChildViewById(rootView, id);
      if (etVisitReasonFilter == null) {
        break missingId;
      }

      // The container is the root, so it comes from a cast rather than a lookup. This step never
      // updates id and cannot fail for a missing view, but a root of another type throws
      // ClassCastException here.
      LinearLayout filterContainer = (LinearLayout) rootView;

      id = R.id.spAttendingPhysicianFilter;
      Spinner spAttendingPhysicianFilter = ViewBindings.findChildViewById(rootView, id);
      if (spAttendingPhysicianFilter == null) {
        break missingId;
      }

      id = R.id.spaceBetweenFilterItems;
      Space spaceBetweenFilterItems = ViewBindings.findChildViewById(rootView, id);
      if (spaceBetweenFilterItems == null) {
        break missingId;
      }

      id = R.id.tvFilterByTitle;
      FFTMTextView tvFilterByTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvFilterByTitle == null) {
        break missingId;
      }

      return new DialogFilterOptionsBinding((LinearLayout) rootView, cbAttendingPhysicianFilter,
          cbVisitReasonFilter, etVisitReasonFilter, filterContainer, spAttendingPhysicianFilter,
          spaceBetweenFilterItems, tvFilterByTitle);
    }
    // getResourceName turns id into its full package:type/entry name, so a missing spinner gives a
    // message ending in id/spAttendingPhysicianFilter. The exception raised is a
    // NullPointerException.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
