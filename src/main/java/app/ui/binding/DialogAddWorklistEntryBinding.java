/*
 * Binds the add-worklist-entry dialog layout. inflate turns the layout resource into a view tree
 * and hands its top view to bind. bind looks up six required child views by id and wraps them,
 * with the root LinearLayout, in one holder whose fields are final. Callers read the public fields
 * to reach the views directly instead of searching the tree again. bind checks the views one at a
 * time and stops at the first one that is absent, so a holder exists only when every view was
 * found.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBindings;

import com.bradero.connext.common.view.ClearableEditText;
import com.bradero.connext.common.view.FFTMTextView;
import com.fujifilmusa.medical.connext.R;

public final class DialogAddWorklistEntryBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ClearableEditText etManualEncounterNumEntry;

  @NonNull
  public final LinearLayout llEncounterNumberEntry;

  @NonNull
  public final FFTMTextView tvEncounterNumberTitle;

  @NonNull
  public final FFTMTextView tvPatientDOB;

  @NonNull
  public final FFTMTextView tvPatientMRN;

  @NonNull
  public final FFTMTextView tvPatientName;

  private DialogAddWorklistEntryBinding(@NonNull LinearLayout rootView,
      @NonNull ClearableEditText etManualEncounterNumEntry,
      @NonNull LinearLayout llEncounterNumberEntry, @NonNull FFTMTextView tvEncounterNumberTitle,
      @NonNull FFTMTextView tvPatientDOB, @NonNull FFTMTextView tvPatientMRN,
      @NonNull FFTMTextView tvPatientName) {
    this.rootView = rootView;
    this.etManualEncounterNumEntry = etManualEncounterNumEntry;
    this.llEncounterNumberEntry = llEncounterNumberEntry;
    this.tvEncounterNumberTitle = tvEncounterNumberTitle;
    this.tvPatientDOB = tvPatientDOB;
    this.tvPatientMRN = tvPatientMRN;
    this.tvPatientName = tvPatientName;
  }

  @NonNull
  public static DialogAddWorklistEntryBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating with attachToRoot false returns the layout's own top view, which bind needs;
    // inflating with true would return the parent instead. Passing the parent still lets the
    // inflater build layout params for the new view, and the attach is done by hand just after.
    View root = inflater.inflate(R.layout.dialog_add_worklist_entry, parent, false);
    // When attachToParent is true, parent must be non-null, because addView is called on it.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogAddWorklistEntryBinding bind(@NonNull View rootView) {
    // A missing view breaks out with its id for the error below.
    int id;
    missingId: {
      id = R.id.etManualEncounterNumEntry;
      ClearableEditText etManualEncounterNumEntry = ViewBindings.findChildViewById(rootView, id);
      if (etManualEncounterNumEntry == null) {
        break missingId;
      }

      id = R.id.llEncounterNumberEntry;
      LinearLayout llEncounterNumberEntry = ViewBindings.findChildViewById(rootView, id);
      if (llEncounterNumberEntry == null) {
        break missingId;
      }

      id = R.id.tvEncounterNumberTitle;
      FFTMTextView tvEncounterNumberTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvEncounterNumberTitle == null) {
        break missingId;
      }

      id = R.id.tvPatientDOB;
      FFTMTextView tvPatientDOB = ViewBindings.findChildViewById(rootView, id);
      if (tvPatientDOB == null) {
        break missingId;
      }

      id = R.id.tvPatientMRN;
      FFTMTextView tvPatientMRN = ViewBindings.findChildViewById(rootView, id);
      if (tvPatientMRN == null) {
        break missingId;
      }

      id = R.id.tvPatientName;
      FFTMTextView tvPatientName = ViewBindings.findChildViewById(rootView, id);
      if (tvPatientName == null) {
        break missingId;
      }

      // The root is cast only after every lookup has passed, so a root that is not a LinearLayout
      // throws ClassCastException here rather than reporting a missing view.
      return new DialogAddWorklistEntryBinding((LinearLayout) rootView, etManualEncounterNumEntry,
          llEncounterNumberEntry, tvEncounterNumberTitle, tvPatientDOB, tvPatientMRN,
          tvPatientName);
    }
    // This line is reached only through a break, and id still holds the last id tried, so the
    // message names the first missing view in lookup order. For example, a layout lacking
    // tvPatientDOB passes the first three lookups and yields a resource name ending in
    // id/tvPatientDOB.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
